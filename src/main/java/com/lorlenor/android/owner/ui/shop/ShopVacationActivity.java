/*
 * Runs a screen where a shop owner applies for a rest period and, separately, a price period, each
 * with its own checkbox and start and end dates. onCreate builds the views and then
 * getVacationStatus fetches the current status, fills the form through updateView and, only when
 * the status is 0, chains getVacationPeriod to load the range allowed for the price dates. Taps on
 * the date fields open showDatePickDialog, whose confirm button writes the picked date only after
 * checkDate accepts it. The apply button runs checkInfo and checkTime, copies the chosen dates
 * into the four string fields and, after a confirm dialog, sends them with applyVacation. The
 * mStatus field gates every tap handled by onClick.
 */
package com.lorlenor.android.owner.ui.shop;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.VacationDateEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.VacationPeriodGetRsp;
import com.lorlenor.android.owner.httprsp.VacationStatusGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ShopVacationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One pattern shared by SimpleDateFormat and Joda's DateTimeFormat, where yyyy, MM and dd mean
     * the same, so text written by one parses with the other.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private Button mApplyTv;

    /**
     * Overlays shown over the price and rest sections to mark them as locked; updateView and
     * applyVacation set their visibility.
     */
    private View mVcTranslucent;
    private View mDpTranslucent;
    private TextView mDpStartDateEdt;
    private TextView mDpEndDateEdt;
    private TextView mVcStartDateEdt;
    private TextView mVcEndDateEdt;
    /**
     * Shown only when the server's doubleopen value is 1, together with graying every text in
     * mDpLayout.
     */
    private View mTranslucentLayout;
    private LinearLayout mDpLayout;
    private CheckBox mDpCBox;
    private CheckBox mVcCBox;
    //0:可申请; 1:审核中;
    private int mStatus = 1;
    //0 连乘时间可编辑；1 连乘不可编辑； 2 连乘区域不可勾选
    private int mDpOpen;
    /**
     * The range the price dates may take, from getVacationPeriod; it bounds the picker and seeds
     * its initial date.
     */
    private VacationDateEntity mDpPeriod;
    /**
     * The four values sent by applyVacation; checkInfo clears them to "" and fills only the
     * sections that pass, so a skipped section is sent empty.
     */
    private String mDpStartDate = "";
    private String mDpEndDate = "";
    private String mVcStartDate = "";
    private String mVcEndDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_suspend);
        initView();
        // Called after initView because the reply handler writes into the views found there.
        getVacationStatus();
    }

    private void initView() {
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.top_title)).setText("休息功能");
        findViewById(R.id.top_right_iv).setVisibility(View.INVISIBLE);

        TextView bottomTipsTv = (TextView) findViewById(R.id.tips_bottom_tv);

        mDpTranslucent = findViewById(R.id.dp_half_translucent_layout);
        mVcTranslucent = findViewById(R.id.vc_half_translucent_layout);
        mDpStartDateEdt = (TextView) findViewById(R.id.dp_start_date_edt);
        mDpEndDateEdt = (TextView) findViewById(R.id.dp_end_date_edt);
        mVcStartDateEdt = (TextView) findViewById(R.id.vc_start_date_edt);
        mVcEndDateEdt = (TextView) findViewById(R.id.vc_end_date_edt);
        mTranslucentLayout = findViewById(R.id.dp_translucent_layout);
        mDpLayout = (LinearLayout) findViewById(R.id.dp_layout);
        mDpCBox = (CheckBox) findViewById(R.id.suspend_price_cbox);
        mVcCBox = (CheckBox) findViewById(R.id.suspend_close_cbox);
        mApplyTv = (Button) findViewById(R.id.vacation_apply_tv);

        SpannableString sp = new SpannableString(bottomTipsTv.getText().toString());
        // Colours characters 22 to 34 of the tip text. A tip shorter than 34 characters throws.
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.service_origin_price)), 22, 34, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        bottomTipsTv.setText(sp);

        // These five views share this activity's onClick, which ignores every tap while mStatus is
        // not 0.
        mDpStartDateEdt.setOnClickListener(this);
        mDpEndDateEdt.setOnClickListener(this);
        mVcStartDateEdt.setOnClickListener(this);
        mVcEndDateEdt.setOnClickListener(this);
        mApplyTv.setOnClickListener(this);

        bottomTipsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.callPhoneWindow(ShopVacationActivity.this, "客服电话", "客服电话:4000-000-000", "4000000000");
            }
        });
    }

    private void updateView(VacationStatusGetRsp rsp) {
          // The server text holds a literal backslash followed by n, which is turned here into a
          // real line break.
          mDpCBox.setText(rsp.getDoublepricetip().replace("\\n", "\n"));
        mApplyTv.setText(rsp.getStatusdesc());
        if(rsp.getVocationperiod() != null) {
            mVcStartDateEdt.setText(rsp.getVocationperiod().getStartDate());
            mVcEndDateEdt.setText(rsp.getVocationperiod().getEndDate());
        }
        if(rsp.getDpperiod() != null) {
            mDpStartDateEdt.setText(rsp.getDpperiod().getStartDate());
            mDpEndDateEdt.setText(rsp.getDpperiod().getEndDate());
        }
        // A flag of exactly 1 ticks the box; any other value leaves it unticked.
        mDpCBox.setChecked(rsp.getDpFlag() == 1);
        mVcCBox.setChecked(rsp.getVocationFlag() == 1);
        int doubleOpen = rsp.getDoubleopen();
//        0 连乘时间可编辑；1 连乘不可编辑
        mApplyTv.setEnabled(mStatus == 0);
        // The price checkbox and dates follow doubleopen alone, while the apply button and rest
        // checkbox follow the status.
        mDpCBox.setEnabled(doubleOpen == 0);
        mVcCBox.setEnabled(mStatus == 0);
        mDpEndDateEdt.setEnabled(doubleOpen == 0);
        mDpStartDateEdt.setEnabled(doubleOpen == 0);
        // Example: status 1 with doubleopen 0 covers the price section; doubleopen 2 covers it at
        // any status; doubleopen 1 leaves it uncovered because mTranslucentLayout is shown
        // instead.
        mDpTranslucent.setVisibility( ((mStatus == 1 && doubleOpen == 0) || doubleOpen == 2)? View.VISIBLE : View.GONE);
        mVcTranslucent.setVisibility( mStatus == 1 ? View.VISIBLE : View.GONE);
        mTranslucentLayout.setVisibility(doubleOpen == 1 ? View.VISIBLE : View.GONE);
        if(doubleOpen == 1){
            textViewSetGray(mDpLayout);
        }
    }

    /**
     * viewGroup 内textView 设置文本颜色为灰色
     * @param viewGroup
     */
    private void textViewSetGray(ViewGroup viewGroup) {
        // Walks the tree depth first; Button, CheckBox and EditText extend TextView, so they turn
        // gray along with plain labels.
        int childCount = viewGroup.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View viewChildAt = viewGroup.getChildAt(j);
            if(viewChildAt instanceof ViewGroup){
                textViewSetGray((ViewGroup) viewChildAt);
            }else if(viewChildAt instanceof TextView){
                ((TextView) viewChildAt).setTextColor(ContextCompat.getColor(this, R.color.half_common_tx_black));
            }
        }
    }

    /**
     * Opens a picker for textView: dateTime suggests the first shown day and, without
     * vacationDate, also sets the earliest day; vacationDate, when given, sets both bounds.
     */
    private void showDatePickDialog(DateTime dateTime, final VacationDateEntity vacationDate, final TextView textView) {
        //明天的此刻，精确到毫秒
        DateTime tomorrow = new DateTime(System.currentTimeMillis()).plusDays(1);

        int year = dateTime.getYear();
        // Joda counts months 1 to 12 while DatePicker counts 0 to 11, hence the minus one here and
        // the plus one when reading the picker back.
        int month = dateTime.getMonthOfYear() - 1;
        int day = dateTime.getDayOfMonth();
        // With an empty field the picker opens on dateTime, or on tomorrow when dateTime is
        // earlier; a period starting yesterday therefore opens on tomorrow.
        if (StringUtils.isEmpty(textView.getText().toString().trim())) {
            if (tomorrow.getMillis() > dateTime.getMillis()) {
                year = tomorrow.getYear();
                month = tomorrow.getMonthOfYear() - 1;
                day = tomorrow.getDayOfMonth();
            }
        }else{
            try {
                // A field that already holds a date reopens on that date; text that fails to parse
                // keeps the day chosen above.
                DateTime showDate = new DateTime(new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).parse(textView.getText().toString().trim()).getTime());
                year = showDate.getYear();
                month = showDate.getMonthOfYear() - 1;
                day = showDate.getDayOfMonth();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Zero marks that no upper bound applies, so setMaxDate is skipped further down.
        long maxDate = 0;
        long minDate;
        if (vacationDate != null) {
            // Start and end are widened to the first and last second of their days, so both end
            // days can be picked.
            minDate =  StringUtils.getDateFromString(vacationDate.getStartDate()+"00:00:00", DATE_FORMAT+"hh:mm:ss").getTime();
            maxDate = StringUtils.getDateFromString(vacationDate.getEndDate()+"23:59:59", DATE_FORMAT+"hh:mm:ss").getTime();
        }else{
            // Without a period the earliest day is the day of dateTime at midnight; the rest
            // fields pass tomorrow, which makes today unselectable.
            minDate = StringUtils.getDateFromString(dateTime.getYear() + "-" + StringUtils.add0(dateTime.getMonthOfYear()) + "-" + StringUtils.add0(dateTime.getDayOfMonth())+"00:00:00", DATE_FORMAT+"hh:mm:ss").getTime();
        }

        // This listener is left empty; the positive button set below reads the picker itself so it
        // can check the date before writing it.
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

            }
        }, year, month, day);
        dialog.getDatePicker().setMinDate(minDate);
        if (maxDate > 0) {
            dialog.getDatePicker().setMaxDate(maxDate);
        }
        dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                DatePickerDialog di = (DatePickerDialog) dialogInterface;
                DatePicker dp = di.getDatePicker();
                // Months and days are padded by add0, giving the same yyyy-MM-dd shape that
                // checkDate and checkTime parse.
                String pickedDate = dp.getYear() + "-" + StringUtils.add0(dp.getMonth()+1) + "-" + StringUtils.add0(dp.getDayOfMonth());
                if (checkDate(pickedDate, dp)) {
                    textView.setText(pickedDate);
                }
            }
        });
        dialog.show();
    }


    /**
     * Returns true when the picked day, taken at local midnight, lies within the picker's bounds
     * and is not before now; text that fails to parse also returns true.
     */
    private boolean checkDate(String pickedDate, DatePicker dp) {
        Date curDate;
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
        boolean result = false;
        try {
            curDate = sdf.parse(pickedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            curDate = null;
        }
        if (curDate != null && curDate.getTime() > dp.getMaxDate()) {
            ToastHelper.showShort("抱歉，申请时间有误，请修改后再尝试");
        } else if (curDate != null && curDate.getTime() < dp.getMinDate()) {
            ToastHelper.showShort("抱歉，申请时间有误，请修改后再尝试");
        } else if (curDate != null && curDate.getTime() < System.currentTimeMillis()) {
            ToastHelper.showShort("抱歉，申请时间有误，请修改后再尝试");
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public void onClick(View view) {
//        审核中数据不可编辑
        if(mStatus != 0){
            // mStatus starts at 1, so taps do nothing until the status reply sets it to 0.
            return;
        }
        DateTime dateTime;
        DateTimeFormatter format = DateTimeFormat.forPattern(DATE_FORMAT);
        switch (view.getId()) {
            case R.id.dp_start_date_edt:
                // mDpPeriod is set only by getVacationPeriod, which runs only when the status is
                // 0. Until its reply has come, or when it failed, the price dates open nothing.
                if (mDpPeriod == null) {
                    break;
                }
                // Joda's parse throws IllegalArgumentException if the server's date text does not
                // match yyyy-MM-dd.
                dateTime = DateTime.parse(mDpPeriod.getStartDate(), format);
                showDatePickDialog(dateTime, mDpPeriod, mDpStartDateEdt);
                // Opening a date picker ticks the section's box at once, even if the dialog is
                // then cancelled.
                if (!mDpCBox.isChecked()) {
                    mDpCBox.setChecked(true);
                }
                break;
            case R.id.dp_end_date_edt:
                if (mDpPeriod == null) {
                    break;
                }
                dateTime = DateTime.parse(mDpPeriod.getEndDate(), format);
                showDatePickDialog(dateTime, mDpPeriod, mDpEndDateEdt);
                if (!mDpCBox.isChecked()) {
                    mDpCBox.setChecked(true);
                }
                break;
            case R.id.vc_start_date_edt:
                // Rest dates have no server range; tomorrow becomes the suggested day and the
                // lower bound.
                dateTime = new DateTime(System.currentTimeMillis()).plusDays(1);
                showDatePickDialog(dateTime, null, mVcStartDateEdt);
                if (!mVcCBox.isChecked()) {
                    mVcCBox.setChecked(true);
                }
                break;
            case R.id.vc_end_date_edt:
                dateTime = new DateTime(System.currentTimeMillis()).plusDays(1);
                showDatePickDialog(dateTime, null, mVcEndDateEdt);
                if (!mVcCBox.isChecked()) {
                    mVcCBox.setChecked(true);
                }
                break;
            case R.id.vacation_apply_tv:
                // The request goes out only after checkInfo passes and the user confirms the
                // dialog.
                if (checkInfo()) {
                    new AlertDialog.Builder(this).setTitle(R.string.dialog_title_tip)
                            .setMessage(R.string.vacation_tips_apply)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    applyVacation();
                                }
                            }).setNegativeButton("取消", null).create().show();
                }
                break;
        }
    }

    /**
     * Returns true when at least one box is ticked and each ticked, editable section has valid
     * dates, leaving the four fields ready for applyVacation.
     */
    private boolean checkInfo(){
        boolean result = false;
        if(!mDpCBox.isChecked() && !mVcCBox.isChecked()){
            ToastHelper.showShort("请选择具体日期后再提交");
        }else {
            mDpStartDate = "";
            mDpEndDate = "";
            mVcStartDate = "";
            mVcEndDate = "";
            if(mVcCBox.isChecked()) {
                if(!checkTime(mVcStartDateEdt, mVcEndDateEdt)){
                    return  result;
                }
                mVcStartDate = mVcStartDateEdt.getText().toString();
                mVcEndDate = mVcEndDateEdt.getText().toString();
            }
            // When doubleopen is 1 or 2 the price dates are neither checked nor sent, even with
            // the box ticked from the server flag.
            if(mDpCBox.isChecked() && mDpOpen == 0) {
                if(!checkTime(mDpStartDateEdt, mDpEndDateEdt)){
                    return  result;
                }
                mDpStartDate = mDpStartDateEdt.getText().toString();
                mDpEndDate = mDpEndDateEdt.getText().toString();
            }
            result = true;
        }
        return result;
    }

    /**
     * Checks that both fields are filled, start is not after end and start is not before now; the
     * field at fault shakes and a toast explains.
     */
    private boolean checkTime(TextView startDateEdt, TextView endDateEdt){
        boolean result = false;
        DateTimeFormatter format = DateTimeFormat.forPattern(DATE_FORMAT);
        Animation shake = AnimationUtils.loadAnimation(this,R.anim.shake);
        if(TextUtils.isEmpty(startDateEdt.getText().toString())){
            startDateEdt.startAnimation(shake);
            ToastHelper.showShort("请选择开始时间");
        }else if(TextUtils.isEmpty(endDateEdt.getText().toString())){
            endDateEdt.startAnimation(shake);
            ToastHelper.showShort("请选择结束时间");
        }else {
            DateTime dateTimeStart = DateTime.parse(startDateEdt.getText().toString(), format);
            DateTime dateTimeEnd = DateTime.parse(endDateEdt.getText().toString(), format);
            // Equal days give zero and pass, so a one-day period is allowed; a start one day after
            // the end gives a positive difference and fails.
            if (dateTimeStart.getMillis() - dateTimeEnd.getMillis() > 0) {
                endDateEdt.startAnimation(shake);
                ToastHelper.showShort("开始时间不能大于结束时间");
            }else if (dateTimeStart.getMillis() < System.currentTimeMillis()) {
                ToastHelper.showShort("抱歉，申请时间有误，请修改后再尝试");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Shows no HUD itself; it runs inside the HUD opened by getVacationStatus and dismisses it on
     * both outcomes.
     */
    private void getVacationPeriod(){
        HTTPServer.VacationPeriodGet(this, new JsonSignRspHandler() {

            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                VacationPeriodGetRsp rsp = (VacationPeriodGetRsp)response;
                if(rsp.isSuccess()){
                    // On an unsuccessful reply mDpPeriod stays null and the price date fields keep
                    // ignoring taps.
                    mDpPeriod = rsp.getDpperiod();
                }
                dismissHUD();
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                dismissHUD();
            }
        });
    }

    /**
     * Status and doubleopen are stored before updateView, which together with onClick and
     * checkInfo reads them.
     */
    private void getVacationStatus(){
        showHUD();
        HTTPServer.VacationStatusGet(this, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                VacationStatusGetRsp rsp = (VacationStatusGetRsp)response;
                if(rsp.isSuccess()){
                    mStatus = rsp.getStatus();
                    mDpOpen = rsp.getDoubleopen();
                    updateView(rsp);
                    // With status 0 the HUD stays up until getVacationPeriod replies; in every
                    // other case it is dismissed here.
                    if(mStatus == 0) {
                        getVacationPeriod();
                    }else{
                        dismissHUD();
                    }
                }else{
                    dismissHUD();
                }
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                dismissHUD();
            }
        });
    }

    /**
     * Sends the four strings prepared by checkInfo; success puts the screen into the same locked
     * state as a status of 1.
     */
    private void applyVacation(){
        showHUD();
        HTTPServer.VacationApply(this, mDpStartDate, mDpEndDate, mVcStartDate, mVcEndDate, new JsonSignRspHandler(){
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                if(response.isSuccess()){
                    mApplyTv.setText("审核中");
                    mApplyTv.setEnabled(false);
                    mVcCBox.setEnabled(false);
                    mVcEndDateEdt.setEnabled(false);
                    mVcStartDateEdt.setEnabled(false);
                    mDpCBox.setEnabled(false);
                    mDpEndDateEdt.setEnabled(false);
                    mDpStartDateEdt.setEnabled(false);
                    // Mirrors updateView's status 1 rule: the price overlay appears unless the
                    // doubleopen 1 overlay is already shown.
                    mDpTranslucent.setVisibility(mTranslucentLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                    mVcTranslucent.setVisibility(View.VISIBLE);
                    // mStatus is left at 0 here; the disabled views are what stop further edits,
                    // and the dialog is skipped if the activity is finishing.
                    if(!isFinishing()) {
                        new AlertDialog.Builder(ShopVacationActivity.this).setTitle(R.string.dialog_title_tip)
                                .setMessage(R.string.vacation_tips_success)
                                .setPositiveButton("知道了", null).create().show();
                    }
                }else{
                    ToastHelper.showShort(response.getError());
                }
                dismissHUD();
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                dismissHUD();
            }
        });
    }
}
