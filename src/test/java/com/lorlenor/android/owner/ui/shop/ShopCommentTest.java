/*
 * Robolectric tests of the shop comment screen. They check one tab per service type with its
 * rating, and a paged review list behind each tab that gets more rows when it is scrolled to its
 * end and goes idle. They also check placeholder text for rows without a nickname or comment, a
 * lone tab without a selection indicator plus the empty text, and tabs rebuilt after the screen is
 * recreated. The static helpers reach into the screen's fragments and tab views, and the other
 * shop tests reuse them.
 */
package com.lorlenor.android.owner.ui.shop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.lorlenor.android.owner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class ShopCommentTest extends ShopTestBase {

	static ListView list(ShopCommentActivity a, int page) {
		// Picks the fragment by its position in the fragment manager, so this relies on fragments
		// being added in tab order and already having a view.
		List<Fragment> f = a.getSupportFragmentManager().getFragments();
		return (ListView) f.get(page).getView().findViewById(R.id.list);
	}

	static String tab(TabLayout tabs, int i) {
		View v = tabs.getTabAt(i).getCustomView();
		// The label is the type text joined to the point text, so "洗车" and "(4.2分)" read as
		// "洗车(4.2分)", the form the assertions compare against.
		return text(v, android.R.id.text1) + text(v, R.id.shop_comment_point);
	}

	@Test
	public void commentsByTypeWithRatesAndPages() {
		ShopCommentActivity a = open(shopTab("10001"), R.id.shop_comment_ll, ShopCommentActivity.class);
		TabLayout tabs = a.findViewById(R.id.rate_comment_tab);
		// Ratings arrive after the tabs are built, so the test waits until the last tab ends with
		// the point suffix before reading any label.
		await(() -> tab(tabs, 2).endsWith("分)"));
		assertEquals(3, tabs.getTabCount());
		assertEquals("洗车(4.2分)", tab(tabs, 0));
		assertEquals("美容(4.3分)", tab(tabs, 1));
		assertEquals("保养(4.5分)", tab(tabs, 2));
		// With three tabs the indicator is drawn with a height, unlike the one-tab shop checked in
		// the third test.
		assertNotEquals(0, indicatorHeight(tabs));

		ListView wash = list(a, 0);
		// The first page of the wash tab holds ten reviews.
		await(() -> wash.getAdapter().getCount() == 10);
		View row = wash.getAdapter().getView(0, null, wash);
		assertEquals("阿强", text(row, R.id.item_nickname));
		assertEquals("洗得很干净，服务热情", text(row, R.id.item_comment));
		assertEquals(5f, ((RatingBar) row.findViewById(R.id.item_rank)).getRating(), 0);
		assertFalse(row.findViewById(R.id.item_rank).isEnabled());
		// Selecting the last row and laying the list out moves its visible range to the end before
		// the idle scroll state is reported to the listener.
		wash.setSelection(9);
		layout(wash);
		((AbsListView.OnScrollListener) a.findViewById(R.id.rate_comment_top_ll)).onScrollStateChanged(wash, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds two reviews, taking the count from 10 to 12, and the last one is at
		// position 11.
		await(() -> wash.getAdapter().getCount() == 12);
		assertEquals("何先生", text(wash.getAdapter().getView(11, null, wash), R.id.item_nickname));

		// The first row of the second tab has neither comment nor nickname, so both placeholders
		// show.
		View blank = list(a, 1).getAdapter().getView(0, null, list(a, 1));
		assertEquals("该用户暂未发表文字评价", text(blank, R.id.item_comment));
		assertEquals("暂无昵称！", text(blank, R.id.item_nickname));
	}

	/** Draws the tab strip and reads the height the selected-tab indicator was drawn with. */
	static int indicatorHeight(TabLayout tabs) {
		// Drawing into a 480 by 100 bitmap makes the tab layout place its indicator drawable and
		// set its bounds.
		tabs.draw(new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888)));
		// A non-zero width proves the indicator was really positioned, so a zero height afterwards
		// means it is hidden rather than not yet drawn.
		assertNotEquals(0, tabs.getTabSelectedIndicator().getBounds().width());
		return tabs.getTabSelectedIndicator().getBounds().height();
	}

	static void layout(View v) {
		// An exact 480 by 800 size, the same the tab strip is drawn at, gives the list a viewport
		// in which its visible positions can be computed.
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	@Test
	public void commentRowShowsTheTextAsWritten() {
		android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The adapter is built directly around a one-entry list, with no screen or server
		// involved, to show that the row keeps the comment text unchanged.
		com.lorlenor.android.owner.adapter.CommentAdapter adapter = new com.lorlenor.android.owner.adapter.CommentAdapter(a, R.layout.item_shop_comment,
				java.util.Collections.singletonList(new com.lorlenor.android.owner.entity.CommentEntity("", "李", 5, "洗得很干净", 0)));
		assertEquals("洗得很干净", text(adapter.getView(0, null, new ListView(a)), R.id.item_comment));
	}

	@Test
	public void tabsFollowShopFlagsOneTabHasNoIndicatorNoneShowsEmptyText() {
		// Shop 10004 has only the wash service, so one tab is expected, with a rating of 0.0 and
		// the empty-list text.
		ShopCommentActivity a = open(shopTab("10004"), R.id.shop_comment_ll, ShopCommentActivity.class);
		TabLayout tabs = a.findViewById(R.id.rate_comment_tab);
		assertEquals(1, tabs.getTabCount());
		assertEquals(0, indicatorHeight(tabs));
		assertEquals("暂无评价", emptyText(a));
		assertEquals("洗车(0.0分)", tab(tabs, 0));
	}

	@Test
	public void tabsComeBackAfterRecreation() {
		com.lorlenor.android.owner.XMDDHome home = shopTab("10001");
		// The tab click records the started intent, and the comment screen is then built from that
		// intent so it gets the same extras as in the app.
		home.findViewById(R.id.shop_comment_ll).performClick();
		// Recreation saves the state, parcels it and builds a new screen from it, and the tabs
		// must be rebuilt from that state.
		ShopCommentActivity a = ShopInfoTest.recreate(org.robolectric.Robolectric.buildActivity(ShopCommentActivity.class, nextStarted(home)).setup(), ShopCommentActivity.class).get();
		TabLayout tabs = a.findViewById(R.id.rate_comment_tab);
		// The tab count and the rating text are waited on together because the rebuilt screen
		// fills them in after setup.
		await(() -> tabs.getTabCount() == 3 && tab(tabs, 2).endsWith("分)"));
		assertEquals("洗车(4.2分)", tab(tabs, 0));
	}
}
