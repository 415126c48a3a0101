/*
 * Robolectric tests for the reward history screen, AccumRewardActivity. After login, the list must
 * show ten rows and grow to thirteen when scrolled to the end. After that short page its loading
 * footer must be gone, and a pull must bring it back to ten rows. The second test takes the server
 * down while the second page loads and checks that the same page is asked for again and arrives
 * afterwards.
 */
package com.lorlenor.android.owner.ui.reward;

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
public class AccumRewardTest extends AppTestSupport {

	@Test
	public void historyPagesByNumber() throws Exception {
		login("10001", "123456");
		AccumRewardActivity a = start(AccumRewardActivity.class, new Intent().putExtra("titleName", "奖励记录"));
		assertEquals("奖励记录", text(a, R.id.top_title));
		ListView list = a.findViewById(R.id.list);
		RefreshLayout refresh = a.findViewById(R.id.accum_reward_refresh);
		// rows() leaves out header and footer views, so a loading footer is never counted as a
		// reward row.
		await(() -> RewardTabTest.rows(list) == 10);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("13911110001 银行卡 待审核 +20.00", text(row, R.id.reward_phone) + " " + text(row, R.id.reward_award_from) + " "
				+ text(row, R.id.reward_state) + " " + text(row, R.id.reward_award_money));
		scrollToEnd(refresh, list);
		// Thirteen rows means the second page held three, fewer than ten, so paging ends and the
		// footer has to be removed.
		await(() -> RewardTabTest.rows(list) == 13 && list.getFooterViewsCount() == 0);
		assertEquals("13911110013", text(list.getAdapter().getView(12, null, list), R.id.reward_phone));
		scrollToEnd(refresh, list);
		// A further scroll after the short page must not put a loading footer back.
		assertEquals("no loading footer stays", 0, list.getFooterViewsCount());
		pull(refresh);
		await(() -> RewardTabTest.rows(list) == 10 && !refresh.isRefreshing());
	}

	@Test
	public void failedPageIsAskedForAgain() throws Exception {
		login("10001", "123456");
		AccumRewardActivity a = start(AccumRewardActivity.class, new Intent());
		ListView list = a.findViewById(R.id.list);
		RefreshLayout refresh = a.findViewById(R.id.accum_reward_refresh);
		await(() -> RewardTabTest.rows(list) == 10);
		withServerDown(() -> {
			scrollToEnd(refresh, list);
			await(() -> list.getFooterViewsCount() == 0);
		});
		// Log in again before the retry. Thirteen rows afterwards shows that the failed second
		// page was neither skipped nor counted as loaded.
		login("10001", "123456");
		scrollToEnd(refresh, list);
		await(() -> RewardTabTest.rows(list) == 13);
	}
}
