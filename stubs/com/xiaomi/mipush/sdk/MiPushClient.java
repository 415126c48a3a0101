// Stand-in for the Xiaomi push SDK client (com.xiaomi.mipush.sdk.MiPushClient). No push server: registerPush makes up
// a registration id and reports it to the app's PushMessageReceiver by an explicit broadcast to the app's own
// package; clickNotification lets a run or test "click" a push message the same way. unregisterPush stops delivery.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "mipush_command";
    static final String EXTRA_MESSAGE = "mipush_message";
    private static final String KEY_REG_ID = "reg_id";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        String regId = sp.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_REG_ID, regId).apply();
        }
        send(context, new Intent(ACTION_RECEIVE_MESSAGE).putExtra(EXTRA_COMMAND,
                new MiPushCommandMessage(COMMAND_REGISTER, 0, Collections.singletonList(regId))));
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().remove(KEY_REG_ID).apply();
    }

    /** The stand-in posts no notifications, so there is nothing to clear. */
    public static void clearNotification(Context context) {
    }

    /** Stand-in only: delivers a clicked notification message with this content; false when not registered. */
    public static boolean clickNotification(Context context, String content) {
        if (prefs(context).getString(KEY_REG_ID, null) == null) {
            return false;
        }
        send(context, new Intent(ACTION_RECEIVE_MESSAGE).putExtra(EXTRA_MESSAGE, new MiPushMessage(content)));
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush_stub", Context.MODE_PRIVATE);
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
