/*
 * Covers the launch screen and the login form against the stub server. launch() starts XMDDLaunch
 * with push data, runs one second of the main looper and returns the activity it forwarded to.
 * typeLogin() fills in the login form and taps the button. The tests check several flows: logged
 * out leads to login and then home, with the push data passed on. A saved login survives a cleared
 * context. The local input checks and the server errors each show their toast. A shop with no
 * password is sent to the set-password screen.
 */
package com.lorlenor.android.owner;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.login.LoginActivity;
import com.lorlenor.android.owner.ui.login.LoginResetAndForgetPwdActivity;
import com.lorlenor.android.owner.ui.shop.ShopNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTestSupport {

	private Intent launch(String pushData) {
		XMDDLaunch launch = start(XMDDLaunch.class, new Intent().putExtra(XMDDLaunch.MIPUSH_DATA, pushData));
		// The launch screen forwards on a delay, so one second of looper clock runs it before
		// nextStarted is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return nextStarted(launch);
	}

	private LoginActivity typeLogin(String account, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_user_et)).setText(account);
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
		login.findViewById(R.id.login_tv).performClick();
		return login;
	}

	@Test
	public void startLoggedOutOpensLoginThenLoginOpensHome() {
		Intent toLogin = launch("xmdd.owner://j?t=msg");
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The push data travels on to the login screen, so it can be routed after login.
		assertEquals("xmdd.owner://j?t=msg", toLogin.getStringExtra(XMDDLaunch.MIPUSH_DATA));

		LoginActivity login = typeLogin("10001", "123456");
		Intent[] home = {null};
		// The login reply arrives on another thread, so the test polls until home is started.
		await(() -> (home[0] = nextStarted(login)) != null);
		assertEquals(XMDDHome.class.getName(), home[0].getComponent().getClassName());
		assertTrue(XMDDContext.getInstance().getmOwnerInfo().ismIsLogin());
		assertEquals("10001", XMDDContext.getInstance().getmOwnerInfo().getmShopID());
	}

	/** A saved login survives a new process: the start opens home, which signs with the saved token. */
	@Test
	public void savedLoginStartsHomeAndRoutesThePush() throws Exception {
		login("10001", "123456");
		// Setting the singleton to null through reflection imitates a new process: the next
		// getInstance has to rebuild the owner from what was saved.
		Field context = XMDDContext.class.getDeclaredField("mInstance");
		context.setAccessible(true);
		context.set(null, null);
		// Overwrites the in-memory token and key, so the last assertion shows that they were
		// restored from the saved login.
		HTTPServer.setToken("");
		HTTPServer.setSKey("");

		Intent toHome = launch("xmdd.owner://j?t=msg");
		assertEquals(XMDDHome.class.getName(), toHome.getComponent().getClassName());
		XMDDHome home = start(XMDDHome.class, toHome);
		// The forwarded push data makes home open the notice screen first.
		assertEquals(ShopNoticeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		TextView total = (TextView) home.findViewById(R.id.header_total_amount);
		// The header total is filled in only after the statistics call, signed with the restored
		// token, returns.
		await(() -> total.getText().length() > 0);
		assertEquals(XMDDContext.getInstance().getmOwnerInfo().getmToken(), HTTPServer.getToken());
	}

	@Test
	public void loginChecksAndErrors() {
		typeLogin("", "123456");
		// Asserted without await: both empty-field checks toast before any request is sent.
		assertEquals("请输入正确的商户账号", ShadowToast.getTextOfLatestToast());
		typeLogin("10001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		LoginActivity wrong = typeLogin("10001", "654321");
		awaitToast("密码错误");
		// A wrong password must not lead on to any screen.
		assertNull(nextStarted(wrong));
		typeLogin("99999", "123456");
		awaitToast("商户账号不存在");
	}

	@Test
	public void firstLoginWithoutPasswordOpensSetPassword() {
		// Shop 10002 has no password yet, so login leads to the set-password screen, whose phone
		// field shows the masked number.
		LoginActivity login = typeLogin("10002", "anything");
		Intent[] next = {null};
		await(() -> (next[0] = nextStarted(login)) != null);
		assertEquals(LoginResetAndForgetPwdActivity.class.getName(), next[0].getComponent().getClassName());
		LoginResetAndForgetPwdActivity reset = start(LoginResetAndForgetPwdActivity.class, next[0]);
		assertTrue(text(reset, R.id.login_phone_et).contains("139****2222"));
	}
}
