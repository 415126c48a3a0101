/*
 * Robolectric tests for the shop about screen, ShopAboutActivity, opened from the shop tab. They
 * check the logo, the update dialog against the installed version name, the licence web page, and
 * the hotline dialog with its call intent. Logging out must end the server token, clear the
 * owner's login state and send the next launch to the login screen. tapForDialog() waits for a
 * new, showing AlertDialog, which passes over the loading dialog that appears first. The last test
 * edits the server's version data by reflection to show that versions compare by number, and that
 * finishing the screen mid-check closes the loading dialog without opening an alert.
 */
package com.lorlenor.android.owner.ui.shop;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.XMDDContext;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.XMDDLaunch;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseWebActivity;
import com.lorlenor.android.owner.ui.login.LoginActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopAboutTest extends ShopTestBase {

	/** Taps a row and waits for a new alert (not the loading HUD). */
	static AlertDialog tapForDialog(ShopAboutActivity a, int id) {
		// The previous latest dialog is kept so that an alert left over from an earlier tap is not
		// taken for the new one.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(id).performClick();
		await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String message(Dialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void logoVersionCheckLicenceAndHotline() {
		ShopAboutActivity a = open(shopTab("10001"), R.id.shop_about_ll, ShopAboutActivity.class);
		assertEquals(2130837622, shadowOf(((ImageView) a.findViewById(R.id.about_logo_img)).getDrawable()).getCreatedFromResId());

		AlertDialog update = tapForDialog(a, R.id.shop_version_update_ll);
		assertEquals("1. 新增休假、双倍期申请\n2. 优化提现流程\n3. 修复已知问题", message(update));
		assertEquals("立即升级", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the looper lets the dismissal run before isShowing is checked.
		shadowOf(getMainLooper()).idle();
		assertFalse(update.isShowing());

		// With the installed version name raised to 1.1.0, the same check must report that the app
		// is already current.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.1.0";
		assertEquals("当前已是最新版本！", message(tapForDialog(a, R.id.shop_version_update_ll)));

		a.findViewById(R.id.shop_user_service_ll).performClick();
		BaseWebActivity web = start(BaseWebActivity.class, nextStarted(a));
		assertEquals("http://www.app.example/apphtml/shop_license.html", shadowOf((WebView) web.findViewById(R.id.base_web_wv)).getLastLoadedUrl());

		AlertDialog call = tapForDialog(a, R.id.shop_service_tele_ll);
		assertEquals("客服电话:4000-000-000", message(call));
		// CALL_PHONE is granted before the tap. The resulting call intent must dial the hotline's
		// digits with the dashes removed.
		shadowOf(XMDDApplication.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
		call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		Intent dial = nextStarted(a);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	@Test
	public void logOutEndsTokenClearsOwnerAndGoesToLogin() {
		XMDDHome home = shopTab("10001");
		XMDDApplication.getInstance().initXMPush();
		ShopAboutActivity a = open(home, R.id.shop_about_ll, ShopAboutActivity.class);
		// The token is saved before logout so it can be replayed afterwards.
		String token = HTTPServer.getToken();
		a.findViewById(R.id.logout_button_tv).performClick();
		Intent[] next = {null};
		// The one-element array lets the lambda store the intent it finds while waiting.
		await(() -> (next[0] = nextStarted(a)) != null);
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(home.isFinishing());
		assertFalse(XMDDContext.getInstance().getmOwnerInfo().ismIsLogin());
		assertNull(XMDDContext.getInstance().getmOwnerInfo().getmToken());
		assertFalse(MiPushClient.clickNotification(a, "xmdd.owner://j?t=msg"));

		// rc[0] starts at 0, so any reply ends the wait. The replayed token must be refused with
		// rc -2001.
		int[] rc = {0};
		HTTPServer.setToken(token);
		HTTPServer.ShopAnnounceGet(null, 0, new JsonSignRspHandler() {
			@Override
			public void onSignSuccess(int s, Header[] h, BaseSignRsp r) {
				rc[0] = r.getmRC();
			}
		});
		await(() -> rc[0] != 0);
		assertEquals(-2001, rc[0]);

		XMDDLaunch launch = start(XMDDLaunch.class, new Intent());
		// After one second of looper time, the launch screen must go to login because nobody is
		// logged in.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class.getName(), nextStarted(launch).getComponent().getClassName());
	}

	@Test
	public void versionsCompareByNumberAndNoDialogAfterLeaving() throws Exception {
		ShopAboutActivity a = open(shopTab("10001"), R.id.shop_about_ll, ShopAboutActivity.class);
		// api()'s data field holds a JSON object whose version entry has a version string.
		java.lang.reflect.Field data = api().getClass().getDeclaredField("data");
		data.setAccessible(true);
		((net.minidev.json.JSONObject) ((net.minidev.json.JSONObject) data.get(api())).get("version")).put("version", "1.10.0");
		// Server 1.10.0 against installed 1.9.0 must offer an update. As plain strings, "1.10.0"
		// would sort below "1.9.0".
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.9.0";
		AlertDialog update = tapForDialog(a, R.id.shop_version_update_ll);
		assertEquals("立即升级", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// With equal versions, the tap first shows the loading dialog.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionName = "1.10.0";
		a.findViewById(R.id.shop_version_update_ll).performClick();
		Dialog hud = ShadowDialog.getLatestDialog();
		a.finish();
		await(() -> !hud.isShowing());
		// Finishing the screen must close the loading dialog, and no alert may appear after it.
		assertTrue(hud == ShadowDialog.getLatestDialog());
	}
}
