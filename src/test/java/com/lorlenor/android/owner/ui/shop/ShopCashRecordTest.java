/*
 * Robolectric tests for ShopCashRecordActivity opened with fromwhere=false, which lists the shop's
 * own withdrawals. They cover each row's date shape, amount and status, and the failure remark
 * shown only on failed rows. Scrolling to the end must load one more page and stop after that
 * short page. An account with no records must show the empty text. After a refresh fails while the
 * server is down, a load-more must still append the next page.
 */
package com.lorlenor.android.owner.ui.shop;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.httprsp.ShopApplyCashGetRsp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopCashRecordTest extends ShopTestBase {

	static ShopCashRecordActivity open() {
		return start(ShopCashRecordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopCashRecordActivity.class).putExtra("fromwhere", false));
	}

	@Test
	public void recordsShowDateAmountStatusAndRemarkOfFailedOnes() {
		login("10001", "123456");
		ShopCashRecordActivity a = open();
		View r = row(a, 0);
		// Only the shape of the date is checked, since its value depends on the records.
		assertTrue(text(r, R.id.item_cr_date_tv).matches("提现申请时间：\\d\\d\\.\\d\\d \\d\\d:\\d\\d"));
		assertEquals("-500", text(r, R.id.item_cr_fee_tv));
		String[] status = {"审核中", "提现已处理", "提现失败", "提现已处理", "冻结中"};
		for (int i = 0; i < status.length; i++) {
			r = row(a, i);
			assertEquals(status[i], text(r, R.id.item_cr_status_tv));
			// Rows that did not fail hide the remark with INVISIBLE, where the award records use
			// GONE.
			assertEquals(i == 2 ? View.VISIBLE : View.INVISIBLE, r.findViewById(R.id.shop_cash_mark).getVisibility());
		}
		assertEquals("银行卡信息有误", text(row(a, 2), R.id.shop_cash_mark));
	}

	@Test
	public void moreRecordsLoadByTimeCursorUntilAShortPage() {
		login("10001", "123456");
		ShopCashRecordActivity a = open();
		row(a, 0);
		assertEquals(10, rows(a));
		scrollToEnd(a.findViewById(R.id.cash_record_top_ll), a.findViewById(R.id.list));
		// The next page starts after row 9 (-320) with a single row (-1500). Eleven rows, less
		// than a further full page, ends paging.
		await(() -> rows(a) == 11);
		assertEquals("-320", text(row(a, 9), R.id.item_cr_fee_tv));
		assertEquals("-1500", text(row(a, 10), R.id.item_cr_fee_tv));
		scrollToEnd(a.findViewById(R.id.cash_record_top_ll), a.findViewById(R.id.list));
		// A second scroll must add nothing: after half a second there are still eleven rows and no
		// footer.
		idle(500);
		assertEquals(11, rows(a));
		assertEquals("no loading footer stays", 0, ((ListView) a.findViewById(R.id.list)).getFooterViewsCount());
	}

	@Test
	public void noRecordsShowsTheEmptyText() throws Exception {
		login("10004", "123456");
		assertEquals("暂无记录", emptyText(open()));
		assertTrue(new ShopApplyCashGetRsp(new JSONObject("{\"rc\":0}")).getCashapplys().isEmpty());
	}

	@Test
	public void failedRefreshThenLoadMoreAppendsTheNextPage() throws Exception {
		login("10001", "123456");
		ShopCashRecordActivity a = open();
		tonpeWidget.RefreshLayout refresh = a.findViewById(R.id.cash_record_top_ll);
		// The tenth row is read before the server goes down, so the first page is in place.
		row(a, 9);
		withServerDown(() -> {
			pull(refresh);
			await(() -> !refresh.isRefreshing());
		});
		login("10001", "123456"); // the restarted server knows no token
		scrollToEnd(refresh, a.findViewById(R.id.list));
		// The load-more must append after the failed refresh rather than reload, ending at exactly
		// eleven rows.
		await(() -> rows(a) > 10 && ((ListView) a.findViewById(R.id.list)).getFooterViewsCount() == 0);
		assertEquals(11, rows(a));
	}
}
