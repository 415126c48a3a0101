/*
 * Robolectric tests for ShopCashRecordActivity opened with fromwhere=true, which lists reward
 * withdrawals. They check each row's amount, status and failure remark. The list must grow from
 * ten entries to eleven with no footer left after that short page, and a pull must bring back the
 * first page. A load-more that fails while the server is down must succeed when tried again.
 */
package com.lorlenor.android.owner.ui.shop;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tonpeWidget.RefreshLayout;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AwardCashRecordTest extends AppTestSupport {

	private static String row(ListView list, int i) {
		View r = list.getAdapter().getView(i, null, list);
		// The visibility constant is appended with no space before the remark text, so a hidden
		// remark leaves the string ending in the constant alone.
		return text(r, R.id.item_cr_fee_tv) + " " + text(r, R.id.item_cr_status_tv) + " " + r.findViewById(R.id.shop_cash_mark).getVisibility()
				+ text(r, R.id.shop_cash_mark);
	}

	/** Logs in as the main shop and opens the award records once their first page has loaded. */
	private static ShopCashRecordActivity openAwardRecords() throws Exception {
		login("10001", "123456");
		ShopCashRecordActivity a = start(ShopCashRecordActivity.class, new Intent().putExtra("fromwhere", true));
		ListView list = a.findViewById(R.id.list);
		await(() -> list.getAdapter().getCount() == 10);
		return a;
	}

	@Test
	public void awardRecordsPageWithStatus() throws Exception {
		ShopCashRecordActivity a = openAwardRecords();
		ListView list = a.findViewById(R.id.list);
		RefreshLayout refresh = a.findViewById(R.id.cash_record_top_ll);
		assertEquals("提现记录", text(a, R.id.top_title));
		assertEquals("-200 审核中 " + View.GONE, row(list, 0));
		assertEquals("-150 提现已处理 " + View.GONE, row(list, 1));
		// Only the failed row shows its remark.
		assertEquals("-100 提现失败 " + View.VISIBLE + "户名与卡号不符", row(list, 2));
		assertEquals("-100 冻结中 " + View.GONE, row(list, 4));
		scrollToEnd(refresh, list);
		// Eleven entries with no footer means the second page held a single row and paging has
		// ended.
		await(() -> list.getCount() == 11 && list.getFooterViewsCount() == 0);
		assertEquals("-100 提现已处理 " + View.GONE, row(list, 10));
		scrollToEnd(refresh, list);
		assertEquals("no loading footer stays", 0, list.getFooterViewsCount());
		pull(refresh);
		// A pull reloads from the first page, so the list falls back to ten entries.
		await(() -> list.getCount() == 10 && !refresh.isRefreshing());
	}

	@Test
	public void pageThatFailedToLoadComesNextTime() throws Exception {
		ShopCashRecordActivity a = openAwardRecords();
		ListView list = a.findViewById(R.id.list);
		RefreshLayout refresh = a.findViewById(R.id.cash_record_top_ll);
		withServerDown(() -> {
			scrollToEnd(refresh, list);
			await(() -> list.getFooterViewsCount() == 0);
		});
		login("10001", "123456"); // the restarted server knows no token
		scrollToEnd(refresh, list);
		// The retry must load the same second page that failed, ending at eleven entries.
		await(() -> list.getCount() == 11 && list.getFooterViewsCount() == 0);
		assertEquals("-100 提现已处理 " + View.GONE, row(list, 10));
	}
}
