/*
 * Shows the shop's withdrawal screen, which handles two separate balances: a wash balance and a
 * curing balance read from an inflated stub. onCreate loads the balances from the server. Those
 * balances then bound the amounts checked by checkWash and checkCuring before CashAdd submits them
 * with an SMS code. The code-request button follows a countdown kept in the application object,
 * not in this activity. A self-reposting runnable on mHandler shows that countdown while the
 * screen is resumed, and onPause removes the runnable.
 */
package com.lorlenor.android.owner.ui.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopCashGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class ShopCashActivity extends BaseActivity {
    /**
     * -1 until getCashInfo succeeds. Until then any positive amount exceeds it and is rejected as
     * over the balance.
     */
    private double mRspFee = -1;                //可提现金额
    private double mRspFeeCuring = -1;          //养护可提现金额
    /**
     * Every withdrawal must be at least mMinCash and at most mMaxCash. Because the minimum is 300,
     * a valid amount can never equal the -1 sentinel.
     */
    private double mMinCash = 300;
    private double mMaxCash = 5000;
    // 可用余额
    private TextView mFee;
    private TextView mFeeCuring;
    // 绑定手机号
    private TextView mPhone;
    // 获取验证码控件
    private TextView mGetVCode;
    // 提现按钮
    private TextView mGetCash;
    // 提现金额
    private EditText mCashEt;
    private EditText mCashCuringEt;
    // 短信验证码
    private EditText mVCodeEt;
    //银行卡号
    private TextView mBankCardID;
    //开户行
    private TextView mBankCardName;
    //洗车提现变动提示
    private TextView mCashWashTip;
    private TextView mCashCuringTip;

    /**
     * Created during construction on the UI thread, so the countdown runnable updates views on
     * that thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Re-posts itself every 500 ms to refresh the countdown until it reads zero; onPause removes
     * it and onResume starts it again. The remaining time is kept in the application, not in this
     * activity.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimerUI();
            if (XMDDApplication.getInstance().getmTimer() != 0) {
                mHandler.postDelayed(this, 500);// 间隔0.5秒
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cash);
        initTitle();
        initView();
        // The balance request runs after initView, because its reply writes into the views found
        // there.
        getCashInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the countdown display whenever the screen returns, including after another
        // screen started the timer.
        checkStartTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the runnable here keeps it from running while paused and from being posted
        // twice when onResume posts it again.
        mHandler.removeCallbacks(mRunnable);
    }

    private void initTitle() {
        // 设置返回事件
        findViewById(R.id.top_right_iv).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.top_title)).setText("提现");
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        // The stub is inflated once here. The curing field, balance and tip are looked up in the
        // inflated view, not in the activity root.
        ViewStub stub = (ViewStub) findViewById(R.id.cash_curing_stub);
        View view = stub.inflate();
        mCashCuringEt = (EditText) view.findViewById(R.id.bank_cash_curing_et);
        mFeeCuring = (TextView) view.findViewById(R.id.bank_balance_curing_tv);
        mCashCuringTip = (TextView) view.findViewById(R.id.bank_balance_curing_tip_tv);

        mBankCardID = (TextView) findViewById(R.id.bank_account_tv);
        mBankCardName = (TextView) findViewById(R.id.bank_account_name_tv);
        mFee = (TextView) findViewById(R.id.bank_balance_tv);
        mPhone = (TextView) findViewById(R.id.cash_phone_tv);
        mGetVCode = (TextView) findViewById(R.id.cash_vcodeget_tv);
        mGetCash = (TextView) findViewById(R.id.shop_cash_button_tv);
        mCashEt = (EditText) findViewById(R.id.bank_cash_et);
        mVCodeEt = (EditText) findViewById(R.id.cash_vcode_ed);
        mCashWashTip = (TextView) findViewById(R.id.bank_balance_tip_tv);

        // 输入提现金额
        mCashEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // This listener fires on both focus gain and focus loss, so the event is recorded each
        // time.
        mCashEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                MobclickAgent.onEvent(ShopCashActivity.this, "rp302_1");
            }
        });
        mVCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                MobclickAgent.onEvent(ShopCashActivity.this, "rp302_3");
            }
        });
        // 设置获取提现动态码事件
        mGetVCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ShopCashActivity.this, "rp302_2");
                // Taps during a running countdown do nothing. The countdown starts before the code
                // request, so it runs even if the request fails.
                if (XMDDApplication.getInstance().getmTimer() == 0) {
                    startTimer();
                    getVCode(2);
                }
            }
        });

        // 提现
        mGetCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(ShopCashActivity.this, "rp302_4");
                // Both curing views are set once initView has inflated the stub; without them the
                // click is ignored.
                if (mCashCuringEt == null || mCashCuringTip == null) return;
                String cash = mCashEt.getText().toString();
                String cashCuringText = mCashCuringEt.getText().toString();
                Animation shake = AnimationUtils.loadAnimation(ShopCashActivity.this, R.anim.shake);
                boolean washEmpty = TextUtils.isEmpty(cash);
                boolean curingEmpty = TextUtils.isEmpty(cashCuringText);
                // At least one of the two amounts and the SMS code must be filled in before any
                // amount is checked.
                if (washEmpty && curingEmpty) {
                    ToastHelper.showShort("请输入提现金额");
                }
                else if (TextUtils.isEmpty(mVCodeEt.getText().toString())) {
                    ToastHelper.showShort("请输入验证码");
                    mVCodeEt.startAnimation(shake);
                }
                else {
                    // -1 marks an amount that was left empty; the same value reaches CashAdd for
                    // that side.
                    double cashWash = -1;
                    double cashCuring = -1;
                    // Tips left from an earlier attempt are hidden before the amounts are checked
                    // again.
                    mCashWashTip.setVisibility(View.GONE);
                    mCashCuringTip.setVisibility(View.GONE);
                    if (!washEmpty) {
                        cashWash = checkWash(cash);
                        // The wash amount is checked first; if it fails, the curing amount is not
                        // checked.
                        if (cashWash == -1) return;
                    }
                    if (!curingEmpty) {
                        cashCuring = checkCuring(cashCuringText);
                        if (cashCuring == -1) return;
                    }
                    CashAdd(mVCodeEt.getText().toString(), cashWash, cashCuring);
                }
            }
        });

    }

    // 界面数据更新
    private void updateUI(ShopCashGetRsp shopCashGetrsp) {
        // Fills the card number, account name and both balances with two decimals, and shows the
        // phone number with its middle four digits hidden.
        mBankCardID.setText(shopCashGetrsp.getBankCardNo());
        mBankCardName.setText(shopCashGetrsp.getCashacctname());
        mFee.setText("￥" + StringUtils.doubleTwoStr(shopCashGetrsp.getBalance()));
        // The curing balance is written only when the stub views exist.
        if (mFeeCuring != null)
            mFeeCuring.setText("￥" + StringUtils.doubleTwoStr(shopCashGetrsp.getCurbalance()));
        // 隐藏手机号中间四位
        String phoneText = "预留手机：" + StringUtils.hidePhoneMidFourNumber(shopCashGetrsp.getPhone());
        mPhone.setText(phoneText);
    }

    // 金额输入异常提示
    private void alertEdit(EditText edt, TextView tip, String tipStr) {
        // Shows the message under the field, moves focus there and shakes the field.
        if (edt == null || tip == null) return;
        Animation shake = AnimationUtils.loadAnimation(ShopCashActivity.this, R.anim.shake);
        tip.setText(tipStr);
        tip.setVisibility(View.VISIBLE);
        edt.requestFocus();
        edt.startAnimation(shake);
    }

    /**
     * 检查洗车提现金额，不合规时返回-1
     */
    private double checkWash(String cash) {
        // The field accepts only digits. Rules are checked in order: over the balance, under the
        // minimum, over the per-withdrawal maximum. Example with balance 6000: 5500 fails the
        // maximum; 200 fails the minimum. With balance 250, 260 fails as over the balance.
        double fCash = Double.valueOf(cash);
        // 校验金额范围
        if (fCash > mRspFee) {
            alertEdit(mCashEt, mCashWashTip, "提现金额已超可提现余额");
            return -1;
        }
        else if (fCash < mMinCash) {
            alertEdit(mCashEt, mCashWashTip, "提现金额未达到限额(" + mMinCash + "元)");
            return -1;
        }
        else  if (fCash <= mRspFee && fCash > mMaxCash) {
            alertEdit(mCashEt, mCashWashTip, "每次提现请不要超过" + mMaxCash + "元");
            return -1;
        }
        mCashWashTip.setVisibility(View.GONE);
        return fCash;
    }

    /**
     * 检查养护提现金额，不合规时返回-1
     */
    private double checkCuring(String cash) {
        // The same three rules as checkWash, applied to the curing balance and the curing views.
        double fCash = Double.valueOf(cash);
        // 校验金额范围
        if (fCash > mRspFeeCuring) {
            alertEdit(mCashCuringEt, mCashCuringTip, "提现金额已超可提现余额");
            return -1;
        }
        else if (fCash < mMinCash) {
            alertEdit(mCashCuringEt, mCashCuringTip, "提现金额未达到限额(" + mMinCash + "元)");
            return -1;
        }
        else  if (fCash <= mRspFeeCuring && fCash > mMaxCash) {
            alertEdit(mCashCuringEt, mCashCuringTip, "每次提现请不要超过" + mMaxCash + "元");
            return -1;
        }
        mCashCuringTip.setVisibility(View.GONE);
        return fCash;
    }

    /**
     * 商家提现
     *
     * @param vCode       短信验证码
     * @param fundsWash   洗车提现金额
     * @param fundsCuring 养护提现金额
     */
    private void CashAdd(String vCode, double fundsWash, double fundsCuring) {
        // On success, the shared countdown is stopped before the screen closes. On a failed reply,
        // the screen stays open with the error shown.
        showHUD();
        HTTPServer.ShopCashAdd(this, vCode, fundsWash, fundsCuring, new JsonSignRspHandler() {

            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                if (response.isSuccess()) {
                    ToastHelper.showShort("提现申请成功，请在5-7个工作日查收");
                    XMDDApplication.getInstance().stopTimer();
                    finish();
                }
                else {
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

    /**
     * 商家查询
     */
    private void getCashInfo() {
        // On a failed reply the error is toasted and the screen closes two seconds later.
        showHUD();
        HTTPServer.ShopCashGet(this, new JsonSignRspHandler() {

            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                ShopCashGetRsp shopCashGetrsp = (ShopCashGetRsp) response;
                if (shopCashGetrsp.isSuccess()) {
                    // These stored balances are the upper bounds used by checkWash and
                    // checkCuring.
                    mRspFee = shopCashGetrsp.getBalance();
                    mRspFeeCuring = shopCashGetrsp.getCurbalance();
                    updateUI(shopCashGetrsp);
                    dismissHUD();
                }
                else {
                    ToastHelper.showShort(shopCashGetrsp.getError());
                    errorFinish();
                }
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                // On a network failure the screen stays open, but both balances remain -1, so
                // every entered amount is rejected.
                dismissHUD();
            }
        });
    }

    /**
     * 获取验证码
     */
    private void getVCode(int typeOfVCode) {
        // The code type is passed to the server unchanged. The reply only produces a toast and
        // does not touch the countdown.
        HTTPServer.VCodeGet(HTTPServer.getToken(), typeOfVCode, new JsonSignRspHandler() {

            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                if (response.isSuccess())
                    ToastHelper.showShort("验证码发送");
                else {
                    ToastHelper.showShort(response.getError());
                }
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
            }

        });
    }

    /**
     * Finishing after a delay leaves the screen up for two seconds while the error toast shows.
     */
    private void errorFinish() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    private void startTimer() {
        XMDDApplication.getInstance().startTimer();
        // The application timer starts first, so the first runnable tick, 500 ms later, reads a
        // running countdown.
        mHandler.postDelayed(mRunnable, 500);
        updateTimerUI();
    }

    private void checkStartTimer() {
        // The runnable is posted only while the application reports the timer running.
        if (XMDDApplication.getInstance().ismIsTimeing()) {
            mHandler.postDelayed(mRunnable, 500);
        }
        // Also when the countdown ended while the screen was paused, so the button comes back.
        updateTimerUI();
    }

    private void updateTimerUI() {
        // The button is enabled only at zero. Otherwise it shows the remaining seconds and stays
        // disabled.
        if (XMDDApplication.getInstance().getmTimer() == 0) {
            mGetVCode.setText("获取验证码");
            mGetVCode.setEnabled(true);
        }
        else {
            mGetVCode.setText("剩余" + StringUtils.add0(XMDDApplication.getInstance().getmTimer()) + "秒");
            mGetVCode.setEnabled(false);
        }
    }
}
