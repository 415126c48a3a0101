/*
 * Listens for a broadcast whose extras carry a "data" code string and, for a recognised code, asks
 * the application singleton to show a forced-logout alert with the matching message.
 */
package com.lorlenor.android.owner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorlenor.android.owner.XMDDApplication;

public class ForceOutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Without an extras bundle there is no code to read, so the broadcast is ignored.
		if (intent == null || intent.getExtras() == null)
			return;

		String data = intent.getExtras().getString("data");

		// Codes -2001 and -2002 share one message. Any other value, including null or empty, shows
		// nothing.
		if (!TextUtils.isEmpty(data) && (data.equals("-2001")||data.equals("-2002"))) {
			XMDDApplication.getInstance().showForceOutAlert("密码已失效，请重新登录");
		} else if (!TextUtils.isEmpty(data) && data.equals("-2003")) {
			XMDDApplication.getInstance().showForceOutAlert("您的账号已经在其他设备登录,请重新登录后修改密码,确保账号安全。");
		} else if (!TextUtils.isEmpty(data) && data.equals("-2005")) {
			XMDDApplication.getInstance().showForceOutAlert("您的商铺已被下架，请联系客服");
		}
		else if (!TextUtils.isEmpty(data) && data.equals("-2004")) {
			XMDDApplication.getInstance().showForceOutAlert("您的账号密码已被修改，请重新登录");
		}
		
	}
	
}
