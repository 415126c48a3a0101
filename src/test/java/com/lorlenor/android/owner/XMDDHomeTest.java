/*
 * Checks the home screen's bottom tab strip and view pager, its update offer, and leaving by
 * pressing back twice. assertSelected checks all four tabs against three parallel arrays that are
 * indexed by tab position. The swipe test drags the pager halfway, which must shrink and fade the
 * first page. It then releases onto page 1 and taps tab 2. After that it presses back: once shows
 * a toast, a second press after 2.1 s shows it again, and a quick second press finishes home and
 * kills the process.
 */
package com.lorlenor.android.owner;

import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XMDDHomeTest extends AppTestSupport {
	/**
	 * Titles, normal icons and pressed icons, all in tab order: index 0 is home and index 3 is the
	 * shop.
	 */
	private static final String[] TITLES = {"首页", "订单", "奖励", "店铺"};
	private static final int[] NORMAL = {R.drawable.ic_home_normal, R.drawable.ic_order_normal, R.drawable.ic_reward_normal, R.drawable.ic_shop_normal};
	private static final int[] PRESSED = {R.drawable.ic_home_pressed, R.drawable.ic_order_pressed, R.drawable.ic_reward_pressed, R.drawable.ic_shop_pressed};

	/** Every tab shows its title under its icon; only the selected one has the pressed icon and #27CAC7. */
	private static void assertSelected(ViewGroup strip, int selected) {
		assertEquals(4, strip.getChildCount());
		for (int i = 0; i < 4; i++) {
			TextView tab = (TextView) strip.getChildAt(i);
			assertEquals(TITLES[i], tab.getText().toString());
			// Each tab takes a quarter of the strip's width, using integer division.
			assertEquals(strip.getWidth() / 4, tab.getWidth());
			// Opaque ARGB colors: teal for the selected tab and grey for the others.
			assertEquals(i == selected ? 0xFF27CAC7 : 0xFFB5B5B5, tab.getCurrentTextColor());
			// Index 1 of the compound drawables is the top one, so the icon sits above the title.
			assertEquals(i == selected ? PRESSED[i] : NORMAL[i], shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId());
		}
	}

	private static void back(XMDDHome home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void newerVersionWithLongerPartIsOffered() throws Exception {
		// Reaches the stub API's private data map through reflection and sets the announced
		// version to 1.10.0, while the installed version is 1.9.0. Compared as numbers, 10 > 9, so
		// an offer is due. Compared as strings, "1.10.0" sorts before "1.9.0".
		java.lang.reflect.Field data = api().getClass().getDeclaredField("data");
		data.setAccessible(true);
		((java.util.Map<String, Object>) ((java.util.Map<String, Object>) data.get(api())).get("version")).put("version", "1.10.0");
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9.0";
		login("10001", "123456");
		Robolectric.buildActivity(XMDDHome.class).setup();
		await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		// Button -1 is BUTTON_POSITIVE.
		assertEquals("立即升级", ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(-1).getText().toString());
	}

	@Test
	public void swipeAndTabsSwitchPagesThenBackTwiceExits() throws InterruptedException {
		login("10001", "123456");
		XMDDHome home = Robolectric.buildActivity(XMDDHome.class).setup().get();
		ViewGroup strip = home.findViewById(R.id.tab_strip);
		ViewPager pager = home.findViewById(R.id.view_paper);
		View homePage = home.findViewById(R.id.home_re_ll);
		// Climbs from a view inside the first page up to the pager's direct child, the view the
		// page transformer changes.
		while (homePage.getParent() != pager) {
			homePage = (View) homePage.getParent();
		}
		assertSelected(strip, 0);

		pager.beginFakeDrag();
		// Dragging left by half a width is held mid-swipe, where the transformer has already
		// shrunk and faded the first page.
		pager.fakeDragBy(-pager.getWidth() / 2f);
		assertTrue(homePage.getScaleX() < 1 && homePage.getAlpha() < 1);
		pager.endFakeDrag();
		assertEquals(1, pager.getCurrentItem());
		assertSelected(strip, 1);

		strip.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertSelected(strip, 2);
		assertTrue(home.findViewById(R.id.reward_more_info).isSelected());

		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// A real 2.1 s sleep lets the first press expire, so the next press shows the toast again
		// instead of exiting.
		Thread.sleep(2100);
		// Cleared so that the next assertion sees a newly shown toast, not the old one.
		ShadowToast.reset();
		back(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
		// Leaving by the back key also kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
