/*
 * Robolectric tests of the password screen LoginResetAndForgetPwdActivity, run against the test
 * server, starting logged out. It is reached three ways: from the login popup's forgot-password
 * entry, from a first login that has no password, and from the shop tab. fill requests a code,
 * reads it back from the server, enters the new password twice and submits. backToLogin then hands
 * the result to the login screen, which must open home. Other tests cover the field checks, the
 * 60-second code countdown and its removal when the screen is destroyed, and the forgot-account
 * hotline dialog that starts a phone call.
 */
package com.lorlenor.android.owner.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDContext;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httpserver.HTTPServer;

import org.apache.http.Header;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends AppTestSupport {

	@Before
	public void loggedOut() {
		XMDDContext.getInstance().getmOwnerInfo().clearOwnerInfo();
	}

	private static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static LoginResetAndForgetPwdActivity reset(Intent i) {
		return start(LoginResetAndForgetPwdActivity.class, i);
	}

	/**
	 * Types the account and password and taps login; returns the same activity so a call can be
	 * chained.
	 */
	private static LoginActivity typeLogin(LoginActivity login, String shop, String pwd) {
		set(login, R.id.login_user_et, shop);
		set(login, R.id.login_pwd_et, pwd);
		login.findViewById(R.id.login_tv).performClick();
		return login;
	}

	/** Taps "登录遇到问题？" (focus in the account field), then an entry of the popup. */
	private static LoginActivity popup(int entry) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		// Focus is placed in the account field before the tap.
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.login_user_et));
		login.findViewById(R.id.login_pr_tv).performClick();
		// Clicks the chosen entry inside the most recent popup window the application showed.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return login;
	}

	/** Code, new password twice, done. */
	private static void fill(LoginResetAndForgetPwdActivity reset, String shop, String pwd) {
		// The code request must succeed before the code can be read back from the server for this
		// shop.
		reset.findViewById(R.id.login_getvcode_tv).performClick();
		awaitToast("验证码发送成功");
		set(reset, R.id.login_reset_et_1, server.lastCode(shop, 1));
		set(reset, R.id.login_reset_et_2, pwd);
		set(reset, R.id.login_reset_et_3, pwd);
		// Done is enabled only once the code and both password fields are filled.
		assertTrue(reset.findViewById(R.id.login_reset_done_tv).isEnabled());
		reset.findViewById(R.id.login_reset_done_tv).performClick();
		await(reset::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	/** The result goes back to the login screen, which opens home. */
	private static void backToLogin(LoginActivity login, IntentForResult req, Activity reset) {
		// The reset screen must have set RESULT_OK. That result is fed back into the login
		// screen's pending request, and login must respond by starting home.
		assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
		shadowOf(login).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(reset).getResultIntent());
		assertEquals(XMDDHome.class.getName(), nextStarted(login).getComponent().getClassName());
		// Clears the started-activity queue so that later nextStarted calls do not see the home
		// intent.
		shadowOf(login).clearNextStartedActivities();
	}

	@Test
	public void forgotPasswordFromLoginSetsNewPasswordAndLogsIn() {
		// The popup's top entry opens the forgot-password mode, titled 忘记密码.
		LoginActivity login = popup(R.id.pop_tv_top);
		IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		LoginResetAndForgetPwdActivity reset = reset(req.intent);
		assertEquals("忘记密码", text(reset, R.id.top_title));
		set(reset, R.id.login_phone_et, "10001");
		fill(reset, "10001", "654321");
		backToLogin(login, req, reset);
		assertTrue(XMDDContext.getInstance().getmOwnerInfo().ismIsLogin());
		assertEquals("10001", XMDDContext.getInstance().getmOwnerInfo().getmShopID());

		// After the reset, the old password must be rejected and the new one must log in.
		typeLogin(start(LoginActivity.class, new Intent()), "10001", "123456");
		awaitToast("密码错误");
		login("10001", "654321");
	}

	@Test
	public void firstLoginWithoutPasswordSetsOne() {
		// Shop 10002 has no password yet, so any typed password leads to a toast and the
		// set-password screen.
		LoginActivity login = typeLogin(start(LoginActivity.class, new Intent()), "10002", "x");
		awaitToast("登录成功，请先设置登录密码");
		IntentForResult req = shadowOf(login).getNextStartedActivityForResult();
		LoginResetAndForgetPwdActivity reset = reset(req.intent);
		assertEquals("修改密码", text(reset, R.id.top_title));
		// The screen's work has run once the server holds a device token for the shop. Another 500
		// ms later no dialog may still be showing.
		await(() -> server.deviceToken("10002") != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
		assertEquals("预留手机：139****2222", text(reset, R.id.login_phone_et));
		// In this mode the account field shows the masked reserved phone and cannot be edited.
		assertFalse(reset.findViewById(R.id.login_phone_et).isEnabled());
		// Back is ignored here, so the user cannot skip setting a password.
		reset.onBackPressed();
		assertFalse(reset.isFinishing());
		fill(reset, "10002", "abcdef");
		backToLogin(login, req, reset);
		login("10002", "abcdef");
	}

	@Test
	public void shopTabChangesPasswordAndTheSessionGoesOn() {
		login("10001", "123456");
		XMDDHome home = start(XMDDHome.class, new Intent());
		await(() -> !text(home, R.id.shop_name_tv).isEmpty());
		home.findViewById(R.id.shop_reset_password_ll).performClick();
		LoginResetAndForgetPwdActivity reset = reset(nextStarted(home));
		assertEquals(View.VISIBLE, reset.findViewById(R.id.top_back).getVisibility());
		// When opened from the shop tab the back button is visible, and back closes the screen.
		reset.onBackPressed();
		assertTrue(reset.isFinishing());
		home.findViewById(R.id.shop_reset_password_ll).performClick();
		reset = reset(nextStarted(home));
		assertEquals("预留手机：138****1234", text(reset, R.id.login_phone_et));
		fill(reset, "10001", "abc123");
		// An array holds the flag so the anonymous handler can set it.
		boolean[] ok = {false};
		// A signed request made after the change must still succeed, so the session goes on after
		// the password changes.
		HTTPServer.ShopIndexGetStatistics(home, new JsonSignRspHandler() {
			@Override
			public void onSignSuccess(int s, Header[] h, BaseSignRsp r) {
				ok[0] = r.isSuccess();
			}
		});
		await(() -> ok[0]);
	}

	@Test
	public void codeChecksAndCountdown() {
		LoginResetAndForgetPwdActivity reset = reset(new Intent().putExtra("resetdata", 1));
		View get = reset.findViewById(R.id.login_getvcode_tv), done = reset.findViewById(R.id.login_reset_done_tv);
		// With the account field empty, a code request only toasts a prompt for the account.
		get.performClick();
		assertEquals("请输入商户账号", ShadowToast.getTextOfLatestToast());

		set(reset, R.id.login_reset_et_1, "123");
		set(reset, R.id.login_reset_et_2, "123456");
		set(reset, R.id.login_reset_et_3, "123457");
		// Done stays disabled while the account field is empty, even though the other fields are
		// filled.
		assertFalse(done.isEnabled());
		set(reset, R.id.login_phone_et, "10001");
		assertTrue(done.isEnabled());
		set(reset, R.id.login_reset_et_3, "12345");
		assertFalse(done.isEnabled());
		set(reset, R.id.login_reset_et_3, "123457");
		// Passwords of equal length that differ pass the enable check but fail on submit with the
		// mismatch toast.
		done.performClick();
		assertEquals("2次密码输入不一致", ShadowToast.getTextOfLatestToast());

		get.performClick();
		awaitToast("验证码发送成功");
		String code = server.lastCode("10001", 1);
		// The button turns into a 60-second countdown and is disabled while it runs.
		assertEquals("剩余60秒", text(reset, R.id.login_getvcode_tv));
		assertFalse(get.isEnabled());
		// 52.2 s later the label reads 08 seconds, padded to two digits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(52200));
		assertEquals("剩余08秒", text(reset, R.id.login_getvcode_tv));
		// A tap during the countdown sends no new code, so the last code stays the same.
		get.performClick();
		assertEquals(code, server.lastCode("10001", 1));
		// After 9 more seconds, 61.2 s in all, the label and the button are restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals("获取验证码", text(reset, R.id.login_getvcode_tv));
		assertTrue(get.isEnabled());

		set(reset, R.id.login_reset_et_1, code.equals("000000") ? "111111" : "000000");
		set(reset, R.id.login_reset_et_3, "123456");
		done.performClick();
		awaitToast("验证码错误");
		assertFalse(reset.isFinishing());
	}

	@Test
	public void countdownStopsWithTheScreen() throws Exception {
		org.robolectric.android.controller.ActivityController<LoginResetAndForgetPwdActivity> c =
				org.robolectric.Robolectric.buildActivity(LoginResetAndForgetPwdActivity.class, new Intent().putExtra("resetdata", 1)).setup();
		set(c.get(), R.id.login_phone_et, "10001");
		c.get().findViewById(R.id.login_getvcode_tv).performClick();
		awaitToast("验证码发送成功");
		// A pause and resume leave exactly one pending task, as counted by RewardCashTest.pending,
		// and destroying the screen removes it.
		c.pause().resume();
		assertEquals(1, com.lorlenor.android.owner.ui.reward.RewardCashTest.pending(c.get()));
		c.pause().stop().destroy();
		assertEquals(0, com.lorlenor.android.owner.ui.reward.RewardCashTest.pending(c.get()));
	}

	@Test
	public void forgotAccountOffersHotline() {
		LoginActivity login = popup(R.id.pop_tv_mid);
		// The call permission is granted before the dialog's positive button is pressed, so the
		// call intent can be started.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = nextStarted(login);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call is an ACTION_CALL intent with a tel: URI.
		assertEquals("tel:4000123456", call.getDataString());
	}
}
