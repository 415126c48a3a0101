/*
 * Handles Mi Push callbacks. A successful registration hands the new registration id to the
 * application to bind the device. A tapped notification launches XMDDLaunch in a new task and
 * carries the push content as an extra. Nothing is kept between callbacks.
 */
package com.lorlenor.android.owner.receiver;

import android.content.Context;
import android.content.Intent;

import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.XMDDLaunch;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Push receiver: a registration id is bound to the shop's device; a clicked push opens the app
 * with the push's command URL (content) for XMDDHome to route.
 */
public class XMPushReceiver extends PushMessageReceiver {

	private static final String TAG = XMPushReceiver.class.getSimpleName();

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		List<String> args = message.getCommandArguments();
		// Success means a register command with result code 0 and at least one argument, and the
		// first argument is taken as the registration id; every other case is only logged with its
		// result code.
		if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == 0
				&& args != null && !args.isEmpty()) {
			Log.d(TAG, "register regId: " + args.get(0));
			XMDDApplication.getInstance().bindDevice(args.get(0));
		} else {
			Log.e(TAG, "register failed: " + message.getResultCode());
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.d(TAG, "clicked: " + message.getContent());
		Intent intent = new Intent(context, XMDDLaunch.class);
		// A receiver's context has no activity task, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(XMDDLaunch.MIPUSH_DATA, message.getContent());
		context.startActivity(intent);
	}
}
