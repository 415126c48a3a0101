package com.lorlenor.android.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorlenor.android.owner.httpserver.HTTPServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import server.ShopServer;

import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: the stand-in server runs in-process on the port the build reserved
 * (the app reads shop.api.url), its data is reloaded before each test.
 */
public abstract class AppTestSupport {
	protected static ShopServer server;

	@Before
	public void resetServer() {
		if (server == null) {
			server = ShopServer.start(Integer.getInteger("shop.port"));
		}
		server.reset();
	}

	/** Clears the app's process-wide singletons, so the next test's application starts logged out. */
	@After
	public void clearApp() throws Exception {
		java.lang.reflect.Field context = XMDDContext.class.getDeclaredField("mInstance");
		context.setAccessible(true);
		context.set(null, null);
		HTTPServer.setToken("");
		HTTPServer.setSKey("");
		XMDDAppManager.getAppManager().finishAllActivity();
	}

	/** The stand-in server's data; while a test holds its lock the server answers no call. */
	protected static Object api() throws Exception {
		java.lang.reflect.Field f = ShopServer.class.getDeclaredField("api");
		f.setAccessible(true);
		return f.get(server);
	}

	/** A test step that may throw. */
	public interface Step {
		void run() throws Exception;
	}

	/** Runs the step while the stand-in server is down, then starts it again on its port; it then knows no token. */
	public static void withServerDown(Step step) throws Exception {
		int port = server.port();
		server.stop();
		try {
			step.run();
		} finally {
			server = ShopServer.start(port);
		}
	}

	/** Runs the main looper until the condition holds, while the HTTP threads work. */
	public static void await(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	public static void awaitToast(final String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the screen of an intent another screen started. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static Intent nextStarted(Activity from) {
		return Shadows.shadowOf(from).getNextStartedActivity();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The empty text BaseActivity lays over a screen once its data has come. */
	public static String emptyText(View root) {
		await(() -> {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return root.findViewById(R.id.view_empty_tv) != null;
		});
		return text(root, R.id.view_empty_tv);
	}

	public static String emptyText(Activity a) {
		return emptyText(a.getWindow().getDecorView());
	}

	/** Scrolls the list to its end, as a user does to load more. */
	public static void scrollToEnd(tonpeWidget.RefreshLayout refresh, android.widget.ListView list) {
		list.setSelection(list.getCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		refresh.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The user pulls the list down: the swipe ends in the layout's refresh listener (its spinner does not run here). */
	public static void pull(android.support.v4.widget.SwipeRefreshLayout refresh) throws Exception {
		java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		refresh.setRefreshing(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(refresh)).onRefresh();
	}

	/** Logs in as the given shop through the app's own token and auth calls. */
	public static void login(String shop, String password) {
		final boolean[] done = {false};
		HTTPServer.setSKey(com.lorlenor.android.owner.http.MD5Utils.MD5(password).substring(0, 10));
		HTTPServer.TokenGet(shop, new com.lorlenor.android.owner.http.JsonSignRspHandler() {
			@Override
			public void onSignSuccess(int s, org.apache.http.Header[] h, com.lorlenor.android.owner.http.BaseSignRsp r) {
				HTTPServer.setToken(((com.lorlenor.android.owner.httprsp.TokenGetRsp) r).getToken());
				HTTPServer.AuthByPwd("device", new com.lorlenor.android.owner.http.JsonSignRspHandler() {
					@Override
					public void onSignSuccess(int s, org.apache.http.Header[] h, com.lorlenor.android.owner.http.BaseSignRsp r) {
						done[0] = r.isSuccess();
					}
				});
			}
		});
		await(() -> done[0]);
		XMDDOwnerInfo owner = XMDDContext.getInstance().getmOwnerInfo();
		owner.setmIsLogin(true);
		owner.setmToken(HTTPServer.getToken());
		owner.setmShopSKey(HTTPServer.getSKey());
		owner.setmShopID(shop);
		owner.updateSaveOwnerInfo();
	}
}
