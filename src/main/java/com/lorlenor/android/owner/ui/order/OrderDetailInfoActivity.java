/*
 * Shows one service order's details. On create it reads an order id and a JSON-serialized order
 * from the intent extras, fills the basic fields from that copy at once, and then requests the
 * same order from the server. On success the server's order replaces the local copy, and the
 * rating section (avatar, nickname, comment text, rating date and stars) is filled and shown. On a
 * server error or a transport failure that section is made invisible. updateUIDatas serves both
 * the early and the refreshed display, and it does nothing while no order is held.
 */
package com.lorlenor.android.owner.ui.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.ServiceOrderEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.OrderDetailGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.StringUtils;

import org.apache.http.Header;

import tonpeUtils.JtangImageHelper;

import tonpeWidget.CircleImageView;

@SuppressLint("NewApi")
public class OrderDetailInfoActivity extends BaseActivity {

    private TextView mTopTitle;
    private ImageView mTopback;
    private View mRateView;
    private TextView mCarModel;
    private TextView mCarNumber;
    private TextView mPhone;
    private TextView mDate;
    private TextView mFee;
    private TextView mServiceName;
    private TextView mOrderPayType;

    private TextView mComment;
    private TextView mNickName;
    private TextView mCommentDate;
    private RatingBar mRank;
    private CircleImageView mAvatar;

    /**
     * Used as the request id only when no order entity came with the intent; it stays 0 when the
     * intent carries no extras.
     */
    private long mOrderId = 0;
    private ServiceOrderEntity mServiceEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first because updateUIDatas and getOrderDetailInfo both depend on
        // mServiceEntity or mOrderId, and setContentView has to come before initView looks up the
        // views.
        getExtrasData();
        setContentView(R.layout.activity_order_detail);
        initView();
        updateUIDatas();
        getOrderDetailInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getExtrasData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Read as an int and widened to long.
            mOrderId = bundle.getInt("orderid");
            String str = bundle.getString("datas");
            Gson gson = new Gson();
            // Gson returns null for a null string, so with no serialized order mServiceEntity
            // stays null and the screen stays blank until the server answers.
            mServiceEntity = gson.fromJson(str, ServiceOrderEntity.class);
        }
    }

    private void initView() {
        mTopTitle = (TextView) findViewById(R.id.top_title);
        mTopTitle.setText("订单详情");

        mTopback = (ImageView) findViewById(R.id.top_back);
        mTopback.setVisibility(View.VISIBLE);
        mTopback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRateView = findViewById(R.id.order_detail_rate_in);
        mCarModel = (TextView) findViewById(R.id.order_car_type);
        mCarNumber = (TextView) findViewById(R.id.order_car_license_number);
        mPhone = (TextView) findViewById(R.id.order_detail_user_account);
        mFee = (TextView) findViewById(R.id.order_car_type3);
        mServiceName = (TextView) findViewById(R.id.order_car_type4);
        mDate = (TextView) findViewById(R.id.order_date);
        mComment = (TextView) findViewById(R.id.item_comment);
        mNickName = (TextView) findViewById(R.id.item_nickname);
        mCommentDate = (TextView) findViewById(R.id.item_comment_date);
        mRank = (RatingBar) findViewById(R.id.item_rank);
        mAvatar = (CircleImageView) findViewById(R.id.item_avatar);

        mOrderPayType = (TextView) findViewById(R.id.order_pay_type);
    }

    private void updateUIDatas() {
        if (mServiceEntity != null) {
            mCarNumber.setText(mServiceEntity.getLicencenumber());
            mCarModel.setText(mServiceEntity.getCarbrand());
            mPhone.setText(StringUtils.hidePhoneMidFourNumber(mServiceEntity.getPhone()));
            mServiceName.setText(mServiceEntity.getServicname());
            // The allowance is appended after " + " only when it is nonzero. A zero allowance
            // shows the paid amount alone, and a nonzero one shows both amounts as "paid +
            // allowance".
            mFee.setText(StringUtils.doubleTwoStr(mServiceEntity.getPayamount()) + (mServiceEntity.getAllowance() == 0 ? "" : " + " + StringUtils.doubleTwoStr(mServiceEntity.getAllowance())));
            mDate.setText(StringUtils.unixTimestampToYYYYMMDDHHMM(mServiceEntity.getTxtime()));
            mOrderPayType.setText(mServiceEntity.getPaydesc());
        }
    }

    private void updateOrderDetalUI() {
        updateUIDatas();

        // The rating section is revealed only here, after the server returned the order, and it is
        // hidden again on either failure path.
        mRateView.setVisibility(View.VISIBLE);
        JtangImageHelper.getInstance().loadImageWithUrlAndDefaultImageThumbnail(mServiceEntity.getAvatar(), mAvatar, R.drawable.ic_avatar_default);
        // A rating time of 0 means the user has not rated the order. In that case a placeholder
        // comment is shown and the date is hidden, while an existing rating with empty text gets a
        // different placeholder.
        boolean noComment = mServiceEntity.getRatetime() == 0;
        if (noComment) {
            mComment.setText("该用户暂未发表评价");
        } else if (StringUtils.isEmpty(mServiceEntity.getComment())) {
            mComment.setText("该用户暂未发表文字评价");
        } else {
            mComment.setText(mServiceEntity.getComment());
        }

        mNickName.setText(mServiceEntity.getNickname());
        if (noComment) {
            // INVISIBLE, unlike GONE, keeps the date's space in the layout so the row does not
            // shift.
            mCommentDate.setVisibility(View.INVISIBLE);
        } else {
            mCommentDate.setText(StringUtils.unixTimestampToYYYYMMDD(mServiceEntity.getRatetime()));
        }
        mRank.setRating(mServiceEntity.getRating());
    }

    private void getOrderDetailInfo() {
        // The id from the passed entity takes precedence, and the id from the extras is used only
        // when no entity could be parsed.
        HTTPServer.OrderDetailGet(OrderDetailInfoActivity.this, mServiceEntity == null ? mOrderId : mServiceEntity.getOrderid(), new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                OrderDetailGetRsp rsp = (OrderDetailGetRsp) response;
                if (rsp.isSuccess()) {
                    mServiceEntity = null;
                    mServiceEntity = rsp.getOrder();
                    updateOrderDetalUI();
                } else {
                    ToastHelper.showShort(rsp.getError());
                    mRateView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
                super.onSignFailure(statusCode, headers, throwable);
                mRateView.setVisibility(View.INVISIBLE);
            }
        });
    }

}
