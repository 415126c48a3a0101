/*
 * Checks push registration and routing. A UI login must leave a device token for shop 10001 on the
 * stub server. A clicked notification carrying an order link must open the launch screen, then
 * home, then the order detail loaded from the server. The tests call XMDDCMDUtils.handleProtocol
 * with app links, web links, other schemes and malformed links, and check which screen each
 * starts, with which extras. JumpToPushActivity must start its screen once.
 */
package com.lorlenor.android.owner.receiver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.XMDDContext;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.XMDDLaunch;
import com.lorlenor.android.owner.ui.base.BaseJsBridgeWebViewActivity;
import com.lorlenor.android.owner.ui.login.LoginActivity;
import com.lorlenor.android.owner.ui.order.OrderDetailInfoActivity;
import com.lorlenor.android.owner.ui.shop.ShopCashRecordActivity;
import com.lorlenor.android.owner.ui.shop.ShopInfoManageActivity;
import com.lorlenor.android.owner.ui.shop.ShopNoticeActivity;
import com.lorlenor.android.owner.ui.shop.ShopVacationActivity;
import com.lorlenor.android.owner.utils.XMDDCMDUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

	@Test
	public void loginRegistersPushAndBindsDevice() {
		// Clears the saved owner, so this login runs through the form and its push registration.
		XMDDContext.getInstance().getmOwnerInfo().clearOwnerInfo();
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_user_et)).setText("10001");
		((EditText) login.findViewById(R.id.login_pwd_et)).setText("123456");
		login.findViewById(R.id.login_tv).performClick();
		// The binding reaches the server asynchronously, so the test polls until a token is
		// recorded for the shop.
		await(() -> server.deviceToken("10001") != null);
		assertFalse(server.deviceToken("10001").isEmpty());
	}

	@Test
	public void clickedPushOpensTheAppOnItsScreen() {
		login("10001", "123456");
		Application app = RuntimeEnvironment.getApplication();
		// Sets up the push client, and the looper runs whatever it posted before the click.
		XMDDApplication.getInstance().initXMPush();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(MiPushClient.clickNotification(app, "xmdd.owner://j?t=o&id=1013"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(XMDDLaunch.class.getName(), launch.getComponent().getClassName());
		XMDDLaunch splash = start(XMDDLaunch.class, launch);
		// The launch screen forwards on a delay, so one second of looper clock runs it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent toHome = nextStarted(splash);
		assertEquals(XMDDHome.class.getName(), toHome.getComponent().getClassName());
		XMDDHome home = start(XMDDHome.class, toHome);
		// Home routes the pushed link on to order 1013, whose licence plate arrives from the stub
		// server.
		OrderDetailInfoActivity detail = start(OrderDetailInfoActivity.class, nextStarted(home));
		await(() -> "浙A6B789".equals(text(detail, R.id.order_car_license_number)));
	}

	/**
	 * Handles one link and requires that the next started activity is the expected screen; the URL
	 * is used as the assertion message.
	 */
	private static Intent route(Activity a, String url, Class<?> screen) {
		XMDDCMDUtils.handleProtocol(a, url);
		Intent i = nextStarted(a);
		assertEquals(url, screen.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void handleProtocolRoutesEachCommand() {
		login("10001", "123456");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(1013, route(a, "xmdd.owner://j?t=o&id=1013", OrderDetailInfoActivity.class).getIntExtra("orderid", 0));
		// The defaults are opposite to the expected values ("wa" defaults to false, "w" to true),
		// so each assertion fails if the extra is missing.
		assertTrue(route(a, "xmdd.owner://j?t=wa", ShopCashRecordActivity.class).getBooleanExtra("fromwhere", false));
		assertFalse(route(a, "xmdd.owner://j?t=w", ShopCashRecordActivity.class).getBooleanExtra("fromwhere", true));
		route(a, "xmdd.owner://j?t=msg", ShopNoticeActivity.class);
		route(a, "xmdd.owner://j?t=shop", ShopInfoManageActivity.class);
		route(a, "xmdd.owner://j?t=v", ShopVacationActivity.class);
		// A web link opens the bridge web view, with the app version appended to the query.
		assertEquals("http://127.0.0.1/p?x=1&version=1.0.0",
				route(a, "http://127.0.0.1/p?x=1", BaseJsBridgeWebViewActivity.class).getStringExtra("extra_url_path"));
		// Any other scheme goes to login with CLEAR_TOP and SINGLE_TOP set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				route(a, "other://j?t=o", LoginActivity.class).getFlags());
		// No type, an unknown type, a missing id and a non-numeric id; the null below shows that
		// none of the four started anything.
		XMDDCMDUtils.handleProtocol(a, "xmdd.owner://j?id=1013");
		XMDDCMDUtils.handleProtocol(a, "xmdd.owner://j?t=x");
		XMDDCMDUtils.handleProtocol(a, "xmdd.owner://j?t=o");
		XMDDCMDUtils.handleProtocol(a, "xmdd.owner://j?t=o&id=x");
		assertNull(nextStarted(a));
	}

	@Test
	public void pushActionOpensItsScreenOnce() {
		login("10001", "123456");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		XMDDCMDUtils.JumpToPushActivity(a, "xmdd.owner://j?t=o&id=1013&from=push");
		// The push form of an order link starts exactly one screen, which carries the id.
		assertEquals(1013, nextStarted(a).getIntExtra("orderid", 0));
		assertNull(nextStarted(a));
		XMDDCMDUtils.JumpToPushActivity(a, "xmdd.owner://j?t=msg");
		assertEquals(ShopNoticeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		assertNull(nextStarted(a));
	}
}
