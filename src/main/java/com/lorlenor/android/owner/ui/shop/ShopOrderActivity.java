/*
 * Shows a cooperation screen. One signed request fetches a web page link, the text to encode in a
 * QR code and the share details, and then a background task draws the QR image into mQRCode. The
 * progress HUD shown by getData is dismissed on every exit of that chain: the request fails, is
 * rejected or lacks a QR text, or the bitmap task succeeds or throws. The share action and the
 * upload button both rely on fields that getData fills, and sharing is refused with a toast until
 * mShareInfo is set.
 */
package com.lorlenor.android.owner.ui.shop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.ShareInfoEntity;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.CooperationBaseInfoGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseShareActivity;
import com.lorlenor.android.owner.ui.common.KeyHelper;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.utils.QRCodeUtil;
import com.lorlenor.android.owner.utils.ScreenUtil;
import com.lorlenor.android.owner.utils.StringUtils;
import com.lorlenor.android.owner.utils.ViewUtil;

import org.apache.http.Header;

import tonpeUtils.SafeAsyncTask;

public class ShopOrderActivity extends BaseShareActivity {
    private ImageView mQRCode;

    /**
     * Both are set by getData: mUrl is the page opened by the upload button, and mQRCodeUrl is the
     * text encoded in the QR image.
     */
    private String mUrl;
    private String mQRCodeUrl;

    private ShareInfoEntity mShareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order);
        initTitle();
        initView();
        getData();
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.top_title)).setText("互助订单");
        ((TextView) findViewById(R.id.top_other_tv)).setText("分享");
        findViewById(R.id.top_back).setVisibility(View.VISIBLE);
        findViewById(R.id.top_other_tv).setVisibility(View.VISIBLE);
        findViewById(R.id.top_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.top_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mShareInfo stays null until getData succeeds, and onShareOnClickListener
                // dereferences it without checking, so this guard keeps sharing from running on
                // missing data.
                if (mShareInfo == null) {
                    ToastHelper.showShort("数据出现异常");
                    return;
                }
                showShareDialog();
            }
        });
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mQRCode = (ImageView) findViewById(R.id.shop_order_qr_code);
        findViewById(R.id.shop_order_upload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showJsBridgeWebViewActivity(ShopOrderActivity.this, mUrl);
            }
        });

    }

    @Override
    protected void onShareOnClickListener(View v, int shareType) {
        switch (shareType) {
            case KeyHelper.AppShareTypeKey.SHARE_2_WECHAT:
            case KeyHelper.AppShareTypeKey.SHARE_2_PENGYOUQUAN:
                // WeChat chat and moments get the share picture through
                // ViewUtil.getImagePathWith128x128. QQ takes the picture value as it is, and other
                // share types do nothing.
                String imagePathWith128x128 = ViewUtil.getImagePathWith128x128(mShareInfo.getPic());
                shareWithBitmap(shareType, imagePathWith128x128,
                        mShareInfo.getTitle(), mShareInfo.getDesc(), mShareInfo.getLink());
                break;
            case KeyHelper.AppShareTypeKey.SHARE_2_QQ:
                shareQQ(mShareInfo.getTitle(), mShareInfo.getDesc(),
                        mShareInfo.getLink(), mShareInfo.getPic());
                break;
        }
    }


    private void getData() {
        showHUD();
        HTTPServer.CooperationBaseInfoGet(this, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
                super.onSignSuccess(statusCode, headers, response);
                CooperationBaseInfoGetRsp rsp = (CooperationBaseInfoGetRsp) response;
                if (rsp.isSuccess()) {
                    mUrl = rsp.getUrl();
                    mQRCodeUrl = rsp.getQrcodeurl();
                    mShareInfo = rsp.getShareinfo();
                    // An empty QR text ends the chain here with a toast, whereas a rejected
                    // response only dismisses the HUD without any message.
                    if (StringUtils.isEmpty(mQRCodeUrl)) {
                        ToastHelper.showShort("生成二维码失败");
                        dismissHUD();
                    } else {
                        // The HUD stays up while the bitmap is built, and getQrPath's callbacks
                        // dismiss it.
                        getQrPath(mQRCodeUrl);
                    }
                } else {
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

    private void getQrPath(final String url) {
        new SafeAsyncTask<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Width and height are both 300dp converted to pixels, so the code is square and
                // keeps the same physical size on any screen density. The qrcode_image drawable is
                // decoded and passed to QRCodeUtil.createCode along with them.
                return QRCodeUtil.createCode(url, ScreenUtil.dip2px(300.0F), ScreenUtil.dip2px(300.0F),
                        BitmapFactory.decodeResource(getResources(), R.drawable.qrcode_image), BarcodeFormat.QR_CODE);
            }

            @Override
            protected void onSuccess(Bitmap qrImage) throws Exception {
                super.onSuccess(qrImage);
                dismissHUD();
                mQRCode.setImageBitmap(qrImage);
            }

            @Override
            protected void onThrowable(Throwable t) throws RuntimeException {
                // A failure in call() lands here: it dismisses the HUD, shows a toast and leaves
                // the image view without a code.
                super.onThrowable(t);
                dismissHUD();
                ToastHelper.showShort("生成二维码失败");
            }
        }.execute();

    }


}
