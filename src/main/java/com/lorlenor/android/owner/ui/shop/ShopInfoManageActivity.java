/*
 * Shows a shop's details and photos and lets the owner edit the contact, phone, note, business
 * hours and photos. On create it loads the shop from the server with ShopManageGet, which fills
 * mShopInfoEntity, the header text views, the parsed hour and minute fields and mPics. The header
 * rows open edit screens whose results come back through onActivityResult and update the entity
 * and views locally. The business-time row runs two TimePickerFragment dialogs in turn, tracked by
 * mTimeFlag, and sends the new hours with updateShopInfo. Photo thumbnails share the RecyclerView
 * with the header, and tapping one opens a full-screen banner at that photo.
 */
package com.lorlenor.android.owner.ui.shop;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.ShopInfoEntity;
import com.lorlenor.android.owner.entity.ShopPhotoEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopManageGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.KeyHelper;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.ui.widget.FullScreenDialog;
import com.lorlenor.android.owner.ui.widget.HeaderAndFooterRecyclerViewAdapter;
import com.lorlenor.android.owner.ui.widget.ShopInfoItemDecoration;
import com.lorlenor.android.owner.ui.widget.decentbanner.BaseSliderView;
import com.lorlenor.android.owner.ui.widget.decentbanner.DecentBanner;
import com.lorlenor.android.owner.ui.widget.decentbanner.DefaultSliderView;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.lorlenor.android.owner.utils.ScreenUtil;
import com.lorlenor.android.owner.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Acts as the listener for both the time pickers and the thumbnail clicks; ImageViewHolder casts
 * the item's context to View.OnClickListener, so this activity must stay the host of the grid.
 */
public class ShopInfoManageActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, View.OnClickListener {

    /**
     * Request code matched in onActivityResult for the photo edit screen's result, which carries
     * the new photo list.
     */
    public static final int REQUEST_CODE_2_PIC = 4000;

    private TextView mShopContact;
    private TextView mShopTelephone;
    private TextView mBusinessTime;
    private TextView mShopName;
    private TextView mShopAddress;

    private ShopInfoEntity mShopInfoEntity = new ShopInfoEntity();
    /**
     * Opening and closing hours as shown in the business-time text, e.g. "09:00" and "18:00"; set
     * by the load and by a successful update.
     */
    private String mOpenHour;
    private String mCloseHour;
    /**
     * Hour and minute split out of mOpenHour and mCloseHour; they seed each picker and hold the
     * picked values until the update is sent.
     */
    private int mOpenHourHH;
    private int mOpenHourMM;
    private int mCloseHourHH;
    private int mCloseHourMM;
    // 1 while picking the opening time, 2 while picking the closing time
    private int mTimeFlag = 1;
    /**
     * Photo list backing the grid; null until the load succeeds, and the photo row's click handler
     * does nothing while it is null.
     */
    private ArrayList<ShopPhotoEntity> mPics = null;

    private RecyclerView mRecyclerView;

    private View mHeader;
    private HeaderAndFooterRecyclerViewAdapter mAdapter;

    /**
     * Created once on first thumbnail tap and reused; each tap replaces its content view.
     */
    private Dialog mFullImagePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(android.R.color.white);
        setContentView(R.layout.activity_shop_info);
        initTitle();
        initView();
        initSetOnClickListener();
        // The load runs last, because its callback writes into the header views and adapter that
        // initView creates.
        ShopManageGet();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and results without data leave the entity unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case KeyHelper.APPREQUESTCODE.SHOP_MANAGE_2_SHOP_INFO_CONTACTOR:
                    String contacts = data.getStringExtra("back_date_contacts");
                    // An empty contact or phone is ignored, so the old value stays, whereas a
                    // returned note is stored even when empty.
                    if (!StringUtils.isEmpty(contacts)) {
                        mShopInfoEntity.setContactor(contacts);
                        mShopContact.setText(contacts);
                    }
                    break;
                case KeyHelper.APPREQUESTCODE.SHOP_MANAGE_2_SHOP_INFO_PHONE:
                    String phone = data.getStringExtra("back_date_phone");
                    if (!StringUtils.isEmpty(phone)) {
                        mShopInfoEntity.setPhone(phone);
                        mShopTelephone.setText(phone);
                    }
                    break;
                case KeyHelper.APPREQUESTCODE.SHOP_MANAGE_2_SHOP_INFO_NOTE:
                    String note = data.getStringExtra("back_date_note");
                    mShopInfoEntity.setWorkhournote(note);
                    break;
                case REQUEST_CODE_2_PIC:
                    // Every returned photo is marked as under review, which shows its checking
                    // label and makes the photo row refuse further edits until a reload.
                    mPics = data.getParcelableArrayListExtra("extra_shop_pic");
                    for (ShopPhotoEntity shopPhotoEntity : mPics) {
                        shopPhotoEntity.setChecking(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handles the key first; a back press then only closes the full-image
        // dialog when it is showing and reports false, otherwise it reports the key as handled.
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (null != mFullImagePopupWindow && mFullImagePopupWindow.isShowing()) {
                    mFullImagePopupWindow.dismiss();
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Thumbnail clicks come from the image view, whose grandparent is the item's root view
        // that getChildViewHolder accepts.
        ViewGroup parent = (ViewGroup) v.getParent().getParent();
        ImageViewHolder holder = (ImageViewHolder) mRecyclerView.getChildViewHolder(parent);
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            // the first adapter position is the header
            shopFullImagePopupWindow(position - 1);
        }
    }

    /**
     * Time picker dialog shown twice in a row, for opening then closing time; it reports back to
     * the host activity, not to a target fragment.
     */
    public static class TimePickerFragment extends DialogFragment {

        private int mHour;
        private int mMinute;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments must hold "hour" and "minute" before show is called; a missing key reads
            // as 0.
            Bundle bundle = getArguments();
            mHour = bundle.getInt("hour");
            mMinute = bundle.getInt("minute");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picked time goes to the host activity, so any other host fails here rather than
            // silently dropping the result.
            if (!(getActivity() instanceof TimePickerDialog.OnTimeSetListener)) {
                throw new IllegalStateException("Activity should implement OnTimeSetListener!");
            }
            TimePickerDialog.OnTimeSetListener timeSetListener = (TimePickerDialog.OnTimeSetListener) getActivity();
            // The false argument shows the picker in 12-hour mode; onTimeSet still receives the
            // hour of day from 0 to 23.
            return new MyTimePickerDialog(getActivity(), timeSetListener, mHour, mMinute, false);
        }

        private class MyTimePickerDialog extends TimePickerDialog {

            MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
                super(context, callBack, hourOfDay, minute, is24HourView);
            }

            /**
             * Left empty, so TimePickerDialog's own onStop does not run when this dialog stops.
             */
            @Override
            protected void onStop() {
            }
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Log.d("timepicker", view.toString());
        // Stores the picked value into the opening or closing fields according to which dialog of
        // the pair just closed.
        if (mTimeFlag == 1) {
            mOpenHourHH = hourOfDay;
            mOpenHourMM = minute;
        } else if (mTimeFlag == 2) {
            mCloseHourHH = hourOfDay;
            mCloseHourMM = minute;
        }

        // After the opening time, the flag moves to 2 and a second picker opens seeded with the
        // current closing time; cancelling that one sends nothing, and the flag stays 2 until the
        // business-time row sets it back to 1.
        if (mTimeFlag == 1) {
            mTimeFlag = 2;
            DialogFragment newFragment = new TimePickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("hour", mCloseHourHH);
            bundle.putInt("minute", mCloseHourMM);
            newFragment.setArguments(bundle);
            newFragment.show(getFragmentManager(), "timePicker");
        } else if (mTimeFlag == 2) {
            // Closing must be strictly after opening. Open 09:30 with close 09:15 fails on the
            // minute check, and an equal 09:30 fails too; open 09:30 with close 18:00 sends
            // "09:30" and "18:00".
            if (mOpenHourHH > mCloseHourHH) {
                ToastHelper.showShort("关门时间不能早于开门时间");
            } else if (mOpenHourHH == mCloseHourHH && mOpenHourMM >= mCloseHourMM) {
                ToastHelper.showShort("关门时间不能早于开门时间");
            } else {
                // The current contact, phone and note are sent unchanged together with the new
                // hours.
                updateShopInfo(mShopInfoEntity.getContactor(), mShopInfoEntity.getPhone(), getTimeStr(mOpenHourHH) + ":" + getTimeStr(mOpenHourMM), getTimeStr(mCloseHourHH) + ":" + getTimeStr(mCloseHourMM), mShopInfoEntity.getWorkhournote());
            }
        }
    }

    private void initTitle() {
        TextView textView = ((TextView) findViewById(R.id.top_title));
        textView.setText("门店信息");
        findViewById(R.id.top_back).setVisibility(View.VISIBLE);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mHeader = getLayoutInflater().inflate(R.layout.shop_info_head, null);
        mShopContact = (TextView) mHeader.findViewById(R.id.shop_manage_contact_tv);
        mShopTelephone = (TextView) mHeader.findViewById(R.id.shop_manage_telephone_tv);
        mBusinessTime = (TextView) mHeader.findViewById(R.id.shop_manage_business_time_tv);
        mShopName = (TextView) mHeader.findViewById(R.id.shop_manage_name_tv);
        mShopAddress = (TextView) mHeader.findViewById(R.id.shop_manage_address_tv);

        mRecyclerView = (RecyclerView) findViewById(R.id.reward_recycler);
        // Three-column grid where the header at position 0 spans all three columns and each photo
        // takes one, giving three thumbnails per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (0 == position) {
                    return 3;
                }
                return 1;
            }
        });
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mRecyclerView.addItemDecoration(new ShopInfoItemDecoration(3, ScreenUtil.dip2px(10.0F)));
        // Item decoration spacing of 10dp for the three-column grid.
        mRecyclerView.setHasFixedSize(true);

        // The header wrapper puts mHeader at adapter position 0, so photo i sits at adapter
        // position i + 1; onClick subtracts that offset again.
        mAdapter = new HeaderAndFooterRecyclerViewAdapter(new GridAdapter());
        mAdapter.addHeaderView(mHeader);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initSetOnClickListener() {
        mHeader.findViewById(R.id.shop_info_contact_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShopInfoManageActivity.this, "rp306_1");
                // Each edit row passes the entity with two codes; the second is the request code
                // that onActivityResult matches to read back the edited value.
                UIHelper.showShopInfoModActivity(ShopInfoManageActivity.this, mShopInfoEntity, KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_CONTACTOR, KeyHelper.APPREQUESTCODE.SHOP_MANAGE_2_SHOP_INFO_CONTACTOR);
            }
        });

        mHeader.findViewById(R.id.shop_info_tele_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShopInfoManageActivity.this, "rp306_2");
                UIHelper.showShopInfoModActivity(ShopInfoManageActivity.this, mShopInfoEntity, KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_PHONE, KeyHelper.APPREQUESTCODE.SHOP_MANAGE_2_SHOP_INFO_PHONE);
            }
        });

        mHeader.findViewById(R.id.shop_info_remark_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShopInfoManageActivity.this, "rp306_4");
                UIHelper.showShopInfoModActivity(ShopInfoManageActivity.this, mShopInfoEntity, KeyHelper.APPREQUESTCODE.UPDATE_SHOP_INFO_NOTE, KeyHelper.APPREQUESTCODE.SHOP_MANAGE_2_SHOP_INFO_NOTE);
            }
        });

        mHeader.findViewById(R.id.shop_info_business_time_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ShopInfoManageActivity.this, "rp306_3");
                // Resets the two-step picker to the opening time and seeds it with the last loaded
                // or picked opening hour and minute.
                mTimeFlag = 1;
                DialogFragment newFragment = new TimePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("hour", mOpenHourHH);
                bundle.putInt("minute", mOpenHourMM);
                newFragment.setArguments(bundle);
                newFragment.show(getFragmentManager(), "timePicker");
            }
        });

        mHeader.findViewById(R.id.shop_info_photo_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing is allowed only once photos are loaded and none of them is still under
                // review.
                if (mPics != null) {
                    boolean canEdit = true;
                    for (ShopPhotoEntity p : mPics) {
                        if (p.isChecking()) {
                            canEdit = false;
                            break;
                        }
                    }
                    if (canEdit) {
                        ShopPhotoEditActivity.start(ShopInfoManageActivity.this, mPics);
                    } else {
                        ToastHelper.showShort("有正在审核中的图片，不可以修改");
                    }
                }
            }
        });
    }

    /**
     * Pads to two digits for the "HH:mm" strings sent to the server: 7 gives "07", 12 gives "12".
     */
    private String getTimeStr(int oriTime) {
        if (oriTime < 10) {
            return 0 + "" + oriTime;
        } else {
            return oriTime + "";
        }
    }

    private void dismissFullImagePopWindow() {
        if (mFullImagePopupWindow != null) {
            mFullImagePopupWindow.dismiss();
        }
    }

    /**
     * Reuses one dialog instance; the position is the photo's index in mPics, already stripped of
     * the header offset.
     */
    private void shopFullImagePopupWindow(int position) {
        if (mFullImagePopupWindow == null) {
            mFullImagePopupWindow = new FullScreenDialog(this, R.style.BaseDialog);
        }
        initFullImagePopupWindow(position);
    }

    private void initFullImagePopupWindow(int position) {
        // A fresh layout is inflated on each call and set as the dialog's content; tapping the
        // background or a slide closes the dialog.
        final View view = View.inflate(this, R.layout.popup_window_full_image, null);
        DecentBanner banner = (DecentBanner) view.findViewById(R.id.full_image);

        view.findViewById(R.id.popup_window_full_image_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissFullImagePopWindow();
            }
        });

        List<BaseSliderView> list = new ArrayList<>();
        // Photos with an empty URL get no slide, so slide indices can fall behind photo indices.
        for (int i = 0; i < mPics.size(); i++) {
            String url = mPics.get(i).getPic();
            if (!StringUtils.isEmpty(url)) {
                DefaultSliderView defaultSliderView = new DefaultSliderView(this);
                BaseSliderView sliderView = defaultSliderView.description(url);
                if (TextUtils.isEmpty(url)) {
                    url = String.valueOf(R.drawable.ic_shop_img_default);
                }
                sliderView.image(url)
                        .setScaleType(BaseSliderView.ScaleType.CenterInside).cacheMemory(true).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        dismissFullImagePopWindow();
                    }
                });
                // The pager counts slides only, so the tapped photo's slide index replaces its
                // grid index.
                if (i == position) {
                    // Example: mPics holds a, an empty entry and c, and c is tapped at index 2; a
                    // is slide 0 and c becomes slide 1, so position turns from 2 into 1.
                    position = list.size();
                }
                list.add(defaultSliderView);
            }
        }
        banner.start(list);
        // With more than one slide, the indicator is hidden and the pager jumps to the tapped
        // slide without animation; a single slide needs neither.
        if (list.size() > 1) {
            banner.findViewById(R.id.indicator).setVisibility(View.GONE);
            ((ViewPager) banner.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        }
        mFullImagePopupWindow.setContentView(view);
        mFullImagePopupWindow.show();
    }

    /**
     * Shows the progress HUD until the server answers; on failure only the HUD is dismissed, with
     * no message to the user.
     */
    private void ShopManageGet() {
        showHUD();
        HTTPServer.ShopManageGet(this, new JsonSignRspHandler() {

            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                dismissHUD();
                ShopManageGetRsp rsp = ((ShopManageGetRsp) response);
                if (rsp.isSuccess()) {
                    mShopInfoEntity.setContactor(rsp.getContactor());
                    mShopInfoEntity.setPhone(rsp.getPhone());
                    mOpenHour = rsp.getOpenhour();
                    mCloseHour = rsp.getClosehour();
                    mShopInfoEntity.setClosehour(mCloseHour);
                    mShopInfoEntity.setOpenhour(mOpenHour);
                    mShopInfoEntity.setWorkhournote(rsp.getWorkhournote());
                    mShopInfoEntity.setBynote(rsp.getBynote());
                    mShopInfoEntity.setMrnote(rsp.getMrnote());
                    mShopInfoEntity.setHasby(rsp.getHasby());
                    mShopInfoEntity.setHasmr(rsp.getHasmr());
                    // The loaded hour strings are split into hour and minute fields that seed the
                    // time pickers.
                    mOpenHourHH = StringUtils.getTimeHH(mOpenHour);
                    mOpenHourMM = StringUtils.getTimeMM(mOpenHour);
                    mCloseHourHH = StringUtils.getTimeHH(mCloseHour);
                    mCloseHourMM = StringUtils.getTimeMM(mCloseHour);
                    mShopContact.setText(rsp.getContactor());
                    mShopTelephone.setText(rsp.getPhone());
                    // Business time is shown as opening and closing hour joined by a dash, e.g.
                    // "09:00-18:00".
                    mBusinessTime.setText(mOpenHour + "-" + mCloseHour);
                    mShopName.setText(rsp.getName());
                    mShopAddress.setText(rsp.getAddress());
                    mPics = rsp.getPics();
                    // Refreshing the wrapper redraws the header text and the photo grid together.
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastHelper.showShort(rsp.getError());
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
     * On success, the shown hours, the stored strings and the entity's hours change.
     */
    private void updateShopInfo(String contacts, String phone, final String openHour, final String closeHour, String workHourNote) {
        // Only the hours are written back locally on success; contact, phone and note were already
        // stored before this request.
        showHUD();
        HTTPServer.ShopMessageUpdate(this, contacts, phone, openHour, closeHour, workHourNote, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                dismissHUD();
                // The final openHour and closeHour captured from the call are applied only after
                // the server reports success, so a refused change leaves the shown hours as they
                // were.
                if (response.isSuccess()) {
                    mOpenHour = openHour;
                    mCloseHour = closeHour;
                    mShopInfoEntity.setOpenhour(openHour);
                    mShopInfoEntity.setClosehour(closeHour);
                    mBusinessTime.setText(mOpenHour + "-" + mCloseHour);
                    ToastHelper.showShort("店铺信息修改成功");
                } else {
                    ToastHelper.showShort(response.getError());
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
     * Holds one thumbnail cell: the image, a delete icon that is always hidden on this screen, and
     * a label shown while the photo is under review.
     */
    private static class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mDeleteIv;
        private ImageView mImageView;
        private TextView mCheckingPhotoTv;

        ImageViewHolder(View itemView) {
            super(itemView);
            mDeleteIv = (ImageView) itemView.findViewById(R.id.delete_iv);
            mImageView = (ImageView) itemView.findViewById(R.id.imageView);
            mCheckingPhotoTv = (TextView) itemView.findViewById(R.id.checking_photo);
        }

        private void onBind(ShopPhotoEntity entity) {
            if (!StringUtils.isEmpty(entity.getPic())) {
                // Loads the URL at 60dp square, centre-cropped, showing the default shop image
                // while loading and on error; an empty URL shows the default image directly.
                Picasso.with(itemView.getContext()).load(entity.getPic()).placeholder(R.drawable.ic_shop_img_default).error(R.drawable.ic_shop_img_default).resize(ScreenUtil.dip2px(60.0F), ScreenUtil.dip2px(60.0F)).centerCrop().into(mImageView);
            } else {
                mImageView.setImageResource(R.drawable.ic_shop_img_default);
            }
            mDeleteIv.setVisibility(View.GONE);
            mCheckingPhotoTv.setVisibility(entity.isChecking() ? View.VISIBLE : View.GONE);
            // Clicks route to the activity's onClick, which finds this holder again from the
            // clicked view.
            mImageView.setOnClickListener((View.OnClickListener) itemView.getContext());
        }
    }

    /**
     * Adapter for photos only; its positions are mPics indices, and the header wrapper adds the
     * header in front of them.
     */
    private class GridAdapter extends RecyclerView.Adapter<ImageViewHolder> {


        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xmhz_showphoto_recycler_show_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            holder.onBind(mPics.get(position));
        }

        @Override
        public int getItemCount() {
            // An unloaded list counts as zero items, so only the header shows before the load
            // succeeds.
            return mPics == null ? 0 : mPics.size();
        }
    }


}
