/*
 * Robolectric tests for the rewards tab of the home screen. With account 10001, the tab shows its
 * totals and first ten reward rows, and each entry starts its screen with the expected extras.
 * With account 10004 the account is empty, so each entry shows a toast and starts nothing. The
 * empty test also checks the empty texts of the history and order screens, and that
 * ShopAwardAccoutInfoRsp turns a reply without an award list into an empty list. rewardTab() and
 * rows() are shared with the other reward tests.
 */
package com.lorlenor.android.owner.ui.reward;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.httprsp.ShopAwardAccoutInfoRsp;
import com.lorlenor.android.owner.ui.shop.ShopCashRecordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardTabTest extends AppTestSupport {

	/** Selects the rewards tab of the home screen and waits for its account to load. */
	static View rewardTab(XMDDHome home) {
		((ViewPager) home.findViewById(R.id.view_paper)).setCurrentItem(2);
		View v = null;
		// Keeps the view of the last RewardFragment the fragment manager reports.
		for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof RewardFragment) v = f.getView();
		// v is reassigned in the loop, so it is copied into an effectively final local that the
		// lambda can capture.
		View tab = v;
		await(() -> text(tab, R.id.reward_account_balance_tv).length() > 0);
		return tab;
	}

	static int rows(ListView list) {
		// Counts data rows only. For example, 10 rows plus a loading footer give getCount 11, and
		// 11 - 0 - 1 = 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void rewardTabShowsAccountAndOpensEntries() {
		login("10001", "123456");
		XMDDHome home = start(XMDDHome.class, null);
		View tab = rewardTab(home);
		assertEquals("1480", text(tab, R.id.reward_account_balance_tv));
		assertEquals("2680", text(tab, R.id.reward_accum_reward_tv));
		assertEquals("1200", text(tab, R.id.reward_cash_record_tv));
		assertEquals("奖励每月15日结算，详情请查看奖励规则", text(tab, R.id.reward_more_info));
		assertEquals(View.GONE, tab.findViewById(R.id.reward_empty_message).getVisibility());
		ListView list = tab.findViewById(R.id.list);
		assertEquals(10, rows(list));
		// Position 1 holds the first reward row in this list. Unlike the history screen, the phone
		// is shown masked here.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("139****0001 银行卡 待审核 +20.00", text(row, R.id.reward_phone) + " " + text(row, R.id.reward_award_from) + " "
				+ text(row, R.id.reward_state) + " " + text(row, R.id.reward_award_money));

		tab.findViewById(R.id.reward_more_info_ll).performClick();
		// The rule page must be served from the test server's own port, with any host.
		assertTrue(nextStarted(home).getStringExtra("data").matches("http://[^/]*:" + server.port() + "/files/award.html"));
		tab.findViewById(R.id.reward_cash).performClick();
		assertEquals(RewardCashActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		tab.findViewById(R.id.reward_view_all).performClick();
		Intent all = nextStarted(home);
		assertEquals(AccumRewardActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("奖励记录", all.getStringExtra("titleName"));
		tab.findViewById(R.id.reward_accum_rew).performClick();
		assertEquals(AccumRewardActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		tab.findViewById(R.id.reward_cash_record).performClick();
		Intent rec = nextStarted(home);
		assertEquals(ShopCashRecordActivity.class.getName(), rec.getComponent().getClassName());
		// fromwhere=true is what the award record tests also pass to get reward withdrawals
		// instead of the shop's own.
		assertEquals(true, rec.getBooleanExtra("fromwhere", false));
	}

	@Test
	public void emptyAccountBlocksEntries() throws Exception {
		login("10004", "123456");
		XMDDHome home = start(XMDDHome.class, null);
		View tab = rewardTab(home);
		assertEquals("0", text(tab, R.id.reward_account_balance_tv));
		assertEquals(View.GONE, tab.findViewById(R.id.reward_more_info_ll).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.reward_empty_message).getVisibility());
		// The entries and their toasts pair up by index.
		int[] ids = {R.id.reward_cash, R.id.reward_view_all, R.id.reward_accum_rew, R.id.reward_cash_record};
		String[] toasts = {"奖励账户余额为0，无法提现", "暂无奖励记录", "暂无累计奖励", "暂无提现记录"};
		for (int i = 0; i < ids.length; i++) {
			tab.findViewById(ids[i]).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// None of the four taps may have started a screen.
		assertNull(nextStarted(home));

		AccumRewardActivity history = start(AccumRewardActivity.class, new Intent());
		assertEquals("暂无奖励", emptyText(history));
		RewardCashActivity cash = start(RewardCashActivity.class, new Intent());
		await(() -> text(cash, R.id.bank_account_tv).length() > 0);
		cash.findViewById(R.id.reward_mutual_et).performClick();
		assertEquals("暂无可提现奖励订单", emptyText(start(RewardXmhzOrderActivity.class, nextStarted(cash))));
		// A reply with only rc and cash must give an empty, non-null award list and a cash of 12.
		ShopAwardAccoutInfoRsp r = new ShopAwardAccoutInfoRsp(new JSONObject("{\"rc\":0,\"cash\":12}"));
		assertTrue(r.getAwardlist().isEmpty());
		assertEquals(12, r.getCash(), 0);
	}
}
