/*
 * Robolectric tests of the orders tab, run against the test server. Shop 10001's orders are loaded
 * in pages of 10 by trade time: scrolling to the end appends the next page, and a short page stops
 * further loading. Pulling reloads from the first page, and tapping a row opens the detail screen
 * with the order as JSON. When a load-more fails the list empties, and resuming loads the newest
 * orders again. A shop with no orders must show the empty text.
 */
package com.lorlenor.android.owner.ui.order;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.entity.ServiceOrderEntity;
import com.lorlenor.android.owner.httprsp.OrderGetBytradetimeRsp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest extends AppTestSupport {

	/** Logs in, opens the orders tab and answers its page. */
	private static View openOrders(String shop) {
		login(shop, "123456");
		XMDDHome home = Robolectric.buildActivity(XMDDHome.class).setup().get();
		((ViewGroup) home.findViewById(R.id.tab_strip)).getChildAt(1).performClick();
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof OrderFragment) {
				return f.getView();
			}
		}
		throw new AssertionError();
	}

	/**
	 * The loading footer is counted by the list, so it is subtracted to leave only order rows.
	 */
	private static int rows(ListView list) {
		return list.getCount() - list.getFooterViewsCount();
	}

	private static String plate(ListView list, int i) {
		return text(list.getAdapter().getView(i, null, list), R.id.order_car_number);
	}

	@Test
	public void ordersPageByTimeLoadMoreRefreshAndOpenRow() throws Exception {
		View page = openOrders("10001");
		ListView list = page.findViewById(R.id.list);
		await(() -> rows(list) == 10);
		assertEquals("浙A12345", plate(list, 0));
		assertEquals("浙A4J890", plate(list, 9));
		scrollToEnd(page.findViewById(R.id.order_re_ll), list);
		// The second page holds 4 orders, giving 14.
		await(() -> rows(list) == 14);
		assertEquals("浙A6K123", plate(list, 10));
		assertEquals("浙A0N012", plate(list, 13));
		// a page of fewer than 10 was the last one
		scrollToEnd(page.findViewById(R.id.order_re_ll), list);
		// Real time passes and the looper is drained, so any request started by the extra scroll
		// would already have changed the list.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(14, rows(list));
		assertEquals("no loading footer stays", 0, list.getFooterViewsCount());

		SwipeRefreshLayout refresh = page.findViewById(R.id.order_re_ll);
		pull(refresh);
		// The refresh drops the appended page and starts again from the first 10 orders.
		await(() -> rows(list) == 10 && !refresh.isRefreshing());
		assertEquals("浙A12345", plate(list, 0));

		// Row 3 must open the detail screen with order 1011 serialised by Gson in the "datas"
		// extra.
		list.performItemClick(null, 3, 3);
		Intent detail = nextStarted((android.app.Activity) page.getContext());
		assertEquals(OrderDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1011, new Gson().fromJson(detail.getStringExtra("datas"), ServiceOrderEntity.class).getOrderid());
	}

	@Test
	public void failedLoadMoreThenResumeLoadsNewestOrders() throws Exception {
		login("10001", "123456");
		org.robolectric.android.controller.ActivityController<XMDDHome> c = Robolectric.buildActivity(XMDDHome.class).setup();
		((ViewGroup) c.get().findViewById(R.id.tab_strip)).getChildAt(1).performClick();
		View page = null;
		for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof OrderFragment) {
				page = f.getView();
			}
		}
		ListView list = page.findViewById(R.id.list);
		tonpeWidget.RefreshLayout refresh = page.findViewById(R.id.order_re_ll);
		await(() -> rows(list) == 10);
		// While the server is down, the failed load-more leaves no rows at all.
		withServerDown(() -> {
			scrollToEnd(refresh, list);
			await(() -> rows(list) == 0);
		});
		// Logs in again before the pause and resume; the resume must reload the list starting from
		// its newest order.
		login("10001", "123456");
		c.pause().resume();
		await(() -> rows(list) > 0);
		assertEquals("浙A12345", plate(list, 0));
	}

	@Test
	public void noOrdersShowsEmptyText() throws Exception {
		View page = openOrders("10004");
		// A shop without orders shows the 暂无订单 text in a visible empty view.
		assertEquals("暂无订单", emptyText(page));
		assertTrue(page.findViewById(R.id.view_empty_tv).isShown());
		// A response with no orders field must give an empty list.
		assertTrue(new OrderGetBytradetimeRsp(new JSONObject("{\"rc\":0}")).getOrders().isEmpty());
	}
}
