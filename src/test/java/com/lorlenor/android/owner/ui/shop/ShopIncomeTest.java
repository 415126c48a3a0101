/*
 * Tests the income screen. A header row shows the service income and subsidy totals, and the list
 * below it shows paged service records as type, price parts and time. Scrolling to the end appends
 * a page until none are left, and pull-to-refresh reloads both the header and the first page. The
 * second test checks that load-more still appends the next page after a refresh failed with the
 * server down.
 */
package com.lorlenor.android.owner.ui.shop;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.httprsp.ShopIncomeDetailGetRsp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopIncomeTest extends ShopTestBase {

	@Test
	public void incomeShowsTotalsAndPagedServicesAndRefreshReloadsBoth() throws Exception {
		login("10001", "123456");
		ShopIncomeActivity a = start(ShopIncomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopIncomeActivity.class));
		ListView lv = (ListView) a.findViewById(R.id.list);
		// The totals live in the header, which is adapter position 0, so the service rows are read
		// through the row helper.
		View header = lv.getAdapter().getView(0, null, lv);
		// The header starts at "0.00" and is only filled once the reply arrives.
		await(() -> !text(header, R.id.shop_service_income).equals("0.00"));
		assertEquals("835", text(header, R.id.shop_service_income));
		assertEquals("178", text(header, R.id.shop_subsidy_sum_tv));
		assertEquals("133", text(header, R.id.shop_subsidy_limit_tv));
		assertEquals("58", text(header, R.id.shop_user_income_standard_tv));
		assertEquals("120", text(header, R.id.shop_subsidy_comsume_tv));

		View r = row(lv, 0);
		assertEquals("普通洗车", text(r, R.id.shop_service_type));
		// Price is shown as two parts joined by "+", such as 20 and 5 giving "20+5"; the third
		// row's "0+25" shows that a zero first part still prints.
		assertEquals("20+5", text(r, R.id.shop_service_price));
		// The time reads as a dotted date, three spaces, then hours and minutes.
		assertTrue(text(r, R.id.shop_service_date).matches("\\d{4}\\.\\d\\d\\.\\d\\d   \\d\\d:\\d\\d"));
		assertEquals("0+25", text(row(lv, 2), R.id.shop_service_price));
		assertEquals(View.GONE, a.findViewById(R.id.empty_tv).getVisibility());
		assertEquals(10, rows(a));

		scrollToEnd(a.findViewById(R.id.income_re_ll), a.findViewById(R.id.list));
		// The second page adds four records, going from 10 to 14 rows, and nothing further exists.
		await(() -> rows(a) == 14);
		assertEquals("打蜡", text(row(lv, 13), R.id.shop_service_type));
		assertEquals("110+10", text(row(lv, 13), R.id.shop_service_price));
		scrollToEnd(a.findViewById(R.id.income_re_ll), lv);
		// Scrolling past the last page must not leave a loading footer attached to the list.
		assertEquals("no loading footer stays", 0, lv.getFooterViewsCount());

		((TextView) header.findViewById(R.id.shop_service_income)).setText("");
		pull(a.findViewById(R.id.income_re_ll));
		// Refresh replaces the list, so the count returns to the first page's ten rows rather than
		// growing.
		await(() -> rows(a) == 10 && text(header, R.id.shop_service_income).equals("835"));
		assertEquals("20+5", text(row(lv, 0), R.id.shop_service_price));
		// A reply with no service list must give an empty list rather than failing.
		assertTrue(new ShopIncomeDetailGetRsp(new JSONObject("{\"rc\":0}")).getServices().isEmpty());
	}

	@Test
	public void failedRefreshThenLoadMoreAppendsTheNextPage() throws Exception {
		login("10001", "123456");
		ShopIncomeActivity a = start(ShopIncomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopIncomeActivity.class));
		ListView lv = (ListView) a.findViewById(R.id.list);
		// RefreshLayout is used under its package name as written, without an import.
		tonpeWidget.RefreshLayout refresh = a.findViewById(R.id.income_re_ll);
		row(lv, 9);
		// The refresh is pulled while the server is down and must end its spinner even though the
		// request failed.
		withServerDown(() -> {
			pull(refresh);
			await(() -> !refresh.isRefreshing());
		});
		login("10001", "123456"); // the restarted server knows no token
		scrollToEnd(refresh, lv);
		// After the failed refresh, load-more must append page two (10 to 14 rows) instead of
		// restarting, and the loading footer must go away.
		await(() -> rows(a) > 10 && lv.getFooterViewsCount() == 0);
		assertEquals(14, rows(a));
	}
}
