package com.lorlenor.android.owner;

import android.content.Intent;

import com.lorlenor.android.owner.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest extends AppTestSupport {

	@Test
	public void startLoggedOutOpensLoginThenLoginOpensHome() {
		XMDDLaunch launch = start(XMDDLaunch.class, new Intent().putExtra(XMDDLaunch.MIPUSH_DATA, "xmdd.owner://j?t=msg"));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent toLogin = nextStarted(launch);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		assertEquals("xmdd.owner://j?t=msg", toLogin.getStringExtra(XMDDLaunch.MIPUSH_DATA));

		LoginActivity login = start(LoginActivity.class, toLogin);
		((android.widget.EditText) login.findViewById(R.id.login_user_et)).setText("10001");
		((android.widget.EditText) login.findViewById(R.id.login_pwd_et)).setText("123456");
		login.findViewById(R.id.login_tv).performClick();
		Intent[] home = {null};
		await(() -> (home[0] = nextStarted(login)) != null);
		assertEquals(XMDDHome.class.getName(), home[0].getComponent().getClassName());
		assertTrue(XMDDContext.getInstance().getmOwnerInfo().ismIsLogin());
		assertEquals("10001", XMDDContext.getInstance().getmOwnerInfo().getmShopID());
	}
}
