// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): nothing is sent anywhere;
// calls only write a debug line to logcat.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void setDebugMode(boolean debug) {
        Log.d(TAG, "setDebugMode " + debug);
    }

    public static void setCatchUncaughtExceptions(boolean enabled) {
        Log.d(TAG, "setCatchUncaughtExceptions " + enabled);
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "onEvent " + eventId);
    }

    public static void reportError(Context context, String error) {
        Log.d(TAG, "reportError " + error);
    }
}
