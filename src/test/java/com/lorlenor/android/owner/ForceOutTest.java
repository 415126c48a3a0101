/*
 * Checks how sessions end when the server refuses them, with the dialogs found on a paused main
 * looper. One test makes a second login, then puts back the older token; opening home must show
 * the force-out alert, and confirming it starts LoginActivity and finishes home. Another logs in
 * as a taken-down shop: after a toast and an alert, nothing starts and the owner stays logged out.
 * The third test checks the JsonSignRspHandler routing: a typed statistics reply, a -2002 code
 * after the session key changes, and no success call when the server is down.
 */
package com.lorlenor.android.owner;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopIndexGetStatisticsRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.login.LoginActivity;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForceOutTest extends AppTestSupport {

	/** The showing alert with this text, after the 200 ms polls of the force-out alert. */
	private AlertDialog alert(String text) {
		// Advances the paused main-looper clock so that posts due within 500 ms run before the
		// dialogs are scanned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView message = (TextView) d.findViewById(android.R.id.message);
			// The shown-dialogs list also keeps dismissed dialogs, hence isShowing; dialogs
			// without the standard message view give null.
			if (d.isShowing() && message != null && text.equals(message.getText().toString())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private void confirm(String alertText) {
		// A one-element array, so the await lambda can store the dialog it found.
		AlertDialog[] shown = {null};
		await(() -> (shown[0] = alert(alertText)) != null);
		shown[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the button click posted, such as starting the next activity, before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs one statistics call and returns what reached the handler: the reply, or null on failure. */
	private BaseSignRsp[] statistics() {
		// Slot 0 holds a successful reply and slot 1 a failure marker. Callers read only slot 0,
		// so a failure shows up there as null.
		final BaseSignRsp[] got = {null, null};
		HTTPServer.ShopIndexGetStatistics(null, new JsonSignRspHandler() {
			@Override
			public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
				got[0] = response;
			}

			@Override
			public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
				// Only a non-null marker is needed, so that the await below ends.
				got[1] = new BaseSignRsp(null);
			}
		});
		await(() -> got[0] != null || got[1] != null);
		return got;
	}

	@Test
	public void olderLoginIsForcedOutToLogin() {
		login("10001", "123456");
		String older = HTTPServer.getToken();
		login("10001", "123456");
		// Restores the first login's token both in the HTTP layer and in the owner info, so home
		// signs its calls with the replaced token.
		HTTPServer.setToken(older);
		XMDDContext.getInstance().getmOwnerInfo().setmToken(older);
		XMDDHome home = start(XMDDHome.class, new Intent());
		confirm("您的账号已经在其他设备登录,请重新登录后修改密码,确保账号安全。");
		assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void takenDownShopIsToldAtLogin() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_user_et)).setText("10003");
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("123456");
		login.findViewById(R.id.login_tv).performClick();
		awaitToast("该商户已下架，如有疑问请联系客服");
		confirm("您的商铺已被下架，请联系客服");
		assertNull(nextStarted(login));
		assertFalse(XMDDContext.getInstance().getmOwnerInfo().ismIsLogin());
	}

	/** The handler hands on the typed reply, refuses a wrong sign, and reports a dead server as a failure. */
	@Test
	public void signedRepliesAreRoutedByCode() throws Exception {
		login("10001", "123456");
		BaseSignRsp ok = statistics()[0];
		assertTrue(ok instanceof ShopIndexGetStatisticsRsp && ok.isSuccess());
		assertFalse(((ShopIndexGetStatisticsRsp) ok).getName().isEmpty());

		// Replacing the session key means the request's signature no longer matches, and the
		// server answers with a refusal code.
		HTTPServer.setSKey("0000000000");
		BaseSignRsp refused = statistics()[0];
		assertEquals(-2002, refused.getmRC());

		withServerDown(() -> {
			// With the server down, onSignFailure fires instead, so slot 0 stays null.
			assertNull(statistics()[0]);
		});
	}
}
