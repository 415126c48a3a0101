package com.lorlenor.android.owner.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.lorlenor.android.owner.ui.common.KeyHelper;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.Constants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Share dialog (1 WeChat friend, 2 WeChat moments, 4 QQ) and the share actions behind it. WeChat gets a plain
 * text share intent; QQ goes through the Tencent SDK.
 */
public class BaseShareActivity extends BaseActivity {

    private static final int[] SHARE_TYPES = {KeyHelper.AppShareTypeKey.SHARE_2_WECHAT, KeyHelper.AppShareTypeKey.SHARE_2_PENGYOUQUAN,
            KeyHelper.AppShareTypeKey.SHARE_2_QQ};
    private static final String[] SHARE_NAMES = {"微信好友", "微信朋友圈", "QQ好友"};

    protected IUiListener mQQIUiListener;

    private final IUiListener mDefaultQQListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastHelper.showShort("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastHelper.showShort("分享失败");
        }

        @Override
        public void onCancel() {
        }
    };

    /** Called with the chosen share type. */
    protected void onShareOnClickListener(View v, int shareType) {
    }

    public void showShareDialog() {
        showShareDialog(null);
    }

    /** Offers the given share types (null: all). */
    public void showShareDialog(ArrayList<Integer> buttons) {
        final ArrayList<Integer> types = new ArrayList<Integer>();
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < SHARE_TYPES.length; i++) {
            if (buttons == null || buttons.contains(SHARE_TYPES[i])) {
                types.add(SHARE_TYPES[i]);
                names.add(SHARE_NAMES[i]);
            }
        }
        new AlertDialog.Builder(this).setTitle("分享到").setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListView list = ((AlertDialog) dialog).getListView();
                onShareOnClickListener(list.getChildAt(which - list.getFirstVisiblePosition()), types.get(which));
            }
        }).show();
    }

    /** Shares title, description and link as text with WeChat; the thumbnail has no place in a text share. */
    public void shareWeChat(String title, String desc, String url, Bitmap thumb, int defaultThumbRes) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.tencent.mm");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastHelper.showShort("未安装微信");
            return;
        }
        startActivity(intent);
    }

    /** WeChat share of type 1 (friend) or 2 (moments); both go to WeChat's own share screen as text. */
    public void shareWithBitmap(int shareType, String imageUrl, String title, String desc, String url) {
        shareWeChat(title, desc, url, null, 0);
    }

    public void shareQQ(String title, String desc, String url, String imageUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", imageUrl);
        Tencent.createInstance(Constants.TENCENT_APP_ID, this).shareToQQ(this, params,
                mQQIUiListener != null ? mQQIUiListener : mDefaultQQListener);
    }
}
