/*
 * Robolectric tests of the home tab for a logged-in shop, run against the test server. They cover
 * the totals header and the recent-orders list, where the location fix is stored, and reloading by
 * the top-right button or by pulling. They also cover the ad banner: its slides, their links,
 * their images, and how it advances on its own. A shop with no orders and no location fix must
 * show the empty text, hide the banner and toast the permission hint. openHome finds the
 * HomeFragment's view, waitFor advances the main looper clock while polling, and resId traces a
 * slide's bitmap back to its drawable resource.
 */
package com.lorlenor.android.owner.ui.home;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.ui.base.BaseWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import tonpeUtils.JtangSharedPreHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends AppTestSupport {
	/**
	 * Toast text that is shown when no location fix is available.
	 */
	private static final String NO_FIX = "请检查“小马达达商户”定位权限是否已经开启！";

	/**
	 * Logs in with the shared test password, builds XMDDHome through setup, and returns the
	 * HomeFragment's root view. Throws AssertionError if no HomeFragment is attached.
	 */
	private static View openHome(String shop) {
		login(shop, "123456");
		XMDDHome home = Robolectric.buildActivity(XMDDHome.class).setup().get();
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				return f.getView();
			}
		}
		throw new AssertionError();
	}

	/** Waits while the clock runs on (image loads and layout need it). */
	private static void waitFor(Callable<Boolean> condition) {
		await(() -> {
			// Each poll moves the paused main looper 50 ms forward, so posted and delayed tasks
			// run between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	/** The drawable resource a slide's loaded image was decoded from. */
	private static int resId(View slide) {
		Bitmap b = ((BitmapDrawable) ((ImageView) slide).getDrawable()).getBitmap();
		// A scaled or copied bitmap records its source, so the loop follows that chain back to the
		// first bitmap, which holds the resource id it was decoded from.
		while (shadowOf(b).getCreatedFromBitmap() != null) {
			b = shadowOf(b).getCreatedFromBitmap();
		}
		return shadowOf(b).getCreatedFromResId();
	}

	@Test
	public void homeShowsTotalsAndRecentOrdersStoresFixAndReloads() throws Exception {
		// The network provider gets a last known fix before home opens, so the first location read
		// finds it at once.
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.2741234);
		fix.setLongitude(120.1551234);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		View page = openHome("10001");
		ListView list = page.findViewById(R.id.list);
		// The loop below reads orders only at positions 1 to 10, so 11 is the full first load.
		await(() -> list.getCount() == 11);
		assertEquals("1013", text(page, R.id.header_total_amount));
		// as the list scrolls it hands a row's view back for another row
		View first = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
		assertEquals("浙A12345", text(first, R.id.order_car_number));
		assertEquals("大众 朗逸", text(first, R.id.order_car_model));
		assertEquals("普通洗车", text(first, R.id.order_item_server));
		assertEquals("139****0014", text(first, R.id.order_item_phone));
		assertEquals("+25", text(first, R.id.order_item_fee));
		// Only rows whose date starts with today's yyyy.MM.dd count toward the today header. For
		// example, two such rows with fees "+25" and "+20" give a count of 2 and an amount of 45,
		// because parseDouble accepts the leading plus sign.
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		int count = 0;
		double amount = 0;
		for (int i = 1; i < 11; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.order_item_date).startsWith(today)) {
				count++;
				amount += Double.parseDouble(text(row, R.id.order_item_fee));
			}
		}
		assertEquals("" + count, text(page, R.id.header_taday_order_tv));
		assertEquals(amount, Double.parseDouble(text(page, R.id.header_today_amount_tv)), 0.001);
		assertEquals(View.GONE, page.findViewById(R.id.home_empty_tv).getVisibility());
		// The fix is stored as strings with all seven decimals kept.
		assertEquals("30.2741234", JtangSharedPreHelper.getInstance().getStringValue("home_loc_latidue_str"));
		assertEquals("120.1551234", JtangSharedPreHelper.getInstance().getStringValue("home_loc_longitude_str"));
		assertFalse(ShadowToast.showedToast(NO_FIX));

		// The top-right button reloads with a progress dialog, which must close once the reload
		// ends.
		page.findViewById(R.id.top_right_iv).performClick();
		android.app.Dialog hud = ShadowDialog.getLatestDialog();
		assertTrue(hud.isShowing());
		await(() -> !hud.isShowing());
		SwipeRefreshLayout refresh = page.findViewById(R.id.home_re_ll);
		pull(refresh);
		await(() -> !refresh.isRefreshing());
		// After the pull-to-refresh the list still holds 11 entries, so reloading replaces the
		// rows and does not append to them.
		assertEquals(11, list.getCount());
	}

	@Test
	public void bannerRunsByWeightWithPlaceholderAndOpensLinks() {
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"));
		// The provider is on but has no last known fix, so the first banner is built before any
		// location arrives.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		View page = openHome("10001");
		await(() -> page.findViewById(R.id.viewpager) != null);
		// the fix comes after the first banner, and its callback loads the ads again into a new one
		View first = page.findViewById(R.id.viewpager);
		lm.simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		// The check compares against the earlier instance, so it waits for the pager to be
		// replaced and not merely to exist.
		waitFor(() -> page.findViewById(R.id.viewpager) != first);
		ViewPager pager = page.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, page.findViewById(R.id.indicator).getVisibility());
		List<View> slides = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			slides.add(pager.getChildAt(i));
		}
		// Sorting by left edge puts the slides in screen order, whatever order the children were
		// added in.
		slides.sort((a, b) -> a.getLeft() - b.getLeft());
		// left of the one in view, the one in view, right of it: weights 1, 8, 5
		String[] links = {"/files/promo3.html", "/files/promo2.html", "/files/promo1.html"};
		for (int i = 0; i < 3; i++) {
			slides.get(i).performClick();
			// Each click must start BaseWebActivity with its own link in the "data" extra.
			android.content.Intent web = nextStarted((android.app.Activity) page.getContext());
			assertEquals(BaseWebActivity.class.getName(), web.getComponent().getClassName());
			assertTrue(web.getStringExtra("data").endsWith(links[i]));
		}
		// The middle slide of the three is the one currently in view.
		assertEquals(pager.getScrollX(), slides.get(1).getLeft());
		// Waits until every slide's drawable is the image loader's drawable class, meaning its
		// image has been set.
		waitFor(() -> {
			for (View v : slides) {
				if (!((ImageView) v).getDrawable().getClass().getSimpleName().equals("PicassoDrawable")) return false;
			}
			return true;
		});
		// Only the left slide's image comes from resource 2130837616; the slide in view and the
		// right slide must come from other resources.
		assertEquals(2130837616, resId(slides.get(0)));
		assertNotEquals(2130837616, resId(slides.get(1)));
		assertNotEquals(2130837616, resId(slides.get(2)));

		int current = pager.getCurrentItem();
		// Three seconds of idle clock must move the pager forward by exactly one page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(current + 1, pager.getCurrentItem());
	}

	@Test
	public void newShopHidesBannerShowsEmptyTextAndToastsWithoutFix() {
		// Shop 10004 has no orders, and no provider or fix is set, so no location is available.
		View page = openHome("10004");
		await(() -> page.findViewById(R.id.home_empty_tv).getVisibility() == View.VISIBLE
				&& page.findViewById(R.id.home_slider).getVisibility() == View.GONE);
		assertEquals("0", text(page, R.id.header_total_amount));
		assertEquals("0", text(page, R.id.header_taday_order_tv));
		assertTrue(ShadowToast.showedToast(NO_FIX));
		// Without a fix, no latitude is stored and the read returns the empty string.
		assertEquals("", JtangSharedPreHelper.getInstance().getStringValue("home_loc_latidue_str"));
	}
}
