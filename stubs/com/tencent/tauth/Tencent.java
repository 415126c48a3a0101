// Stand-in for the Tencent QQ SDK entry (com.tencent.tauth.Tencent). QQ sharing is not rebuilt: shareToQQ
// reports to the listener that QQ is not installed, and no QQ screen is ever started.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "未安装手机QQ", "appid " + mAppId));
        }
    }
}
