/*
 * Robolectric tests for the reward withdrawal screen, RewardCashActivity, and the order picker it
 * starts. Helpers open the screen once its bank account has loaded, pick orders in
 * RewardXmhzOrderActivity and pass its result back, type the amount and code, and request a
 * verification code. The tests cover three things: the countdown runnable across lifecycle
 * changes, a full withdrawal that lowers the balances and adds a record, and the order of submit's
 * checks. pending() walks the main looper's message queue by reflection to count how often the
 * activity's mRunnable is queued.
 */
package com.lorlenor.android.owner.ui.reward;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.ui.shop.ShopCashRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardCashTest extends AppTestSupport {

	private static RewardCashActivity open(Intent i) {
		RewardCashActivity cash = start(RewardCashActivity.class, i);
		// Returning only after the bank account text is non-empty makes later assertions see
		// loaded account data.
		await(() -> text(cash, R.id.bank_account_tv).length() > 0);
		return cash;
	}

	/** Picks the given rows in the order screen and hands its result back to the withdrawal screen. */
	private static void pick(RewardCashActivity cash, int... rows) {
		cash.findViewById(R.id.reward_mutual_et).performClick();
		Intent i = nextStarted(cash);
		RewardXmhzOrderActivity orders = start(RewardXmhzOrderActivity.class, i);
		RecyclerView rv = orders.findViewById(R.id.reward_recycler);
		// The picker must offer four orders. Each given adapter position is then clicked in turn.
		assertEquals(4, rv.getAdapter().getItemCount());
		for (int r : rows) rv.findViewHolderForAdapterPosition(r).itemView.performClick();
		// Rows 0 and 2 together must total 100.00 in the picker's header.
		if (rows.length == 2) assertEquals("已选 2 单，共 ￥100.00", text(orders, R.id.reward_order_header));
		orders.findViewById(R.id.top_back).performClick();
		// receiveResult is given the same intent the cash screen started, so Robolectric can match
		// it to that request and call onActivityResult with the picker's result intent.
		shadowOf(cash).receiveResult(i, Activity.RESULT_OK, shadowOf(orders).getResultIntent());
	}

	private static void submit(RewardCashActivity cash, String amount, String code) {
		((EditText) cash.findViewById(R.id.bank_cash_et)).setText(amount);
		((EditText) cash.findViewById(R.id.cash_vcode_ed)).setText(code);
		cash.findViewById(R.id.shop_cash_button_tv).performClick();
	}

	private static String code(RewardCashActivity cash) {
		// The tap must bring the send toast, and the latest code the test server holds for account
		// 10001 with argument 3 is returned.
		cash.findViewById(R.id.cash_vcodeget_tv).performClick();
		awaitToast("验证码发送");
		return server.lastCode("10001", 3);
	}

	/** How many times the runnable waits in the main queue. */
	public static int pending(Object activity) throws Exception {
		// Messages posted with a Handler carry their Runnable in the callback field, and pending
		// ones form a singly linked list from mMessages through next.
		java.lang.reflect.Field r = activity.getClass().getDeclaredField("mRunnable"), head = android.os.MessageQueue.class.getDeclaredField("mMessages"),
				next = android.os.Message.class.getDeclaredField("next"), cb = android.os.Message.class.getDeclaredField("callback");
		for (java.lang.reflect.Field f : new java.lang.reflect.Field[]{r, head, next, cb}) f.setAccessible(true);
		android.os.MessageQueue q = Looper.getMainLooper().getQueue();
		int n = 0;
		// Locking the queue, as MessageQueue does itself, keeps the list from changing during the
		// walk. Matching is by identity with the activity's current mRunnable.
		synchronized (q) {
			for (Object m = head.get(q); m != null; m = next.get(m)) if (cb.get(m) == r.get(activity)) n++;
		}
		return n;
	}

	@Test
	public void countdownPollsOnceAndStopsWithTheScreen() throws Exception {
		login("10001", "123456");
		ActivityController<RewardCashActivity> c = Robolectric.buildActivity(RewardCashActivity.class, new Intent()).setup();
		await(() -> text(c.get(), R.id.bank_account_tv).length() > 0);
		code(c.get());
		// Two pause and resume cycles must leave exactly one queued copy, so resuming must not
		// post the runnable a second time.
		c.pause().resume().pause().resume();
		assertEquals(1, pending(c.get()));
		// Once the screen is destroyed, no copy may remain queued.
		c.pause().stop().destroy();
		assertEquals(0, pending(c.get()));
	}

	@Test
	public void withdrawLowersBalanceAndAddsRecord() {
		login("10001", "123456");
		ActivityController<XMDDHome> hc = Robolectric.buildActivity(XMDDHome.class).setup();
		XMDDHome home = hc.get();
		View tab = RewardTabTest.rewardTab(home);
		tab.findViewById(R.id.reward_cash).performClick();
		hc.pause();
		RewardCashActivity cash = open(nextStarted(home));
		assertEquals("6225 **** **** 5678 王明", text(cash, R.id.bank_account_tv) + " " + text(cash, R.id.bank_account_name_tv));
		assertEquals("￥1280.00 ￥200.00", text(cash, R.id.bank_balance_tv) + " " + text(cash, R.id.reward_mutual_tv));
		assertEquals("预留手机：138****1234", text(cash, R.id.cash_phone_tv));
		pick(cash, 0, 2);
		// After picking, the field sums up two orders and 100 with no decimals.
		assertEquals("已选2单，共￥100", text(cash, R.id.reward_mutual_et));

		String code = code(cash);
		View get = cash.findViewById(R.id.cash_vcodeget_tv);
		// Right after sending, the countdown starts at 60 with the button disabled. One second of
		// looper time moves it to 59.
		assertEquals("剩余60秒", text(cash, R.id.cash_vcodeget_tv));
		assertFalse(get.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("剩余59秒", text(cash, R.id.cash_vcodeget_tv));
		// Tapping the disabled button must not send a new code, so the server's latest code stays
		// the same.
		get.performClick();
		assertEquals(code, server.lastCode("10001", 3));

		// Withdraws 500 from the balance plus the two picked orders worth 100, 600 in all.
		submit(cash, "500", code);
		awaitToast("提现申请成功，请在5-7个工作日查收");
		assertTrue(cash.isFinishing());
		hc.resume();
		// The tab balance falls from 1480 to 880 and the cash-record total rises from 1200 to
		// 1800, both by 600.
		await(() -> text(tab, R.id.reward_account_balance_tv).equals("880"));
		assertEquals("1800", text(tab, R.id.reward_cash_record_tv));

		tab.findViewById(R.id.reward_cash_record).performClick();
		ShopCashRecordActivity rec = start(ShopCashRecordActivity.class, nextStarted(home));
		ListView list = rec.findViewById(R.id.list);
		await(() -> list.getAdapter().getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		// The newest record carries the whole 600 and starts out under review.
		assertEquals("-600 审核中", text(row, R.id.item_cr_fee_tv) + " " + text(row, R.id.item_cr_status_tv));
		RewardCashActivity again = open(new Intent());
		// On the withdrawal screen, the balance drops by the typed 500 (1280 to 780) and the order
		// reward by 100 (200 to 100).
		assertEquals("￥780.00 ￥100.00", text(again, R.id.bank_balance_tv) + " " + text(again, R.id.reward_mutual_tv));
	}

	@Test
	public void submitChecksInOrderAndWrongCode() {
		login("10001", "123456");
		RewardCashActivity cash = open(new Intent());
		View washTip = cash.findViewById(R.id.bank_balance_tip_tv), mutualTip = cash.findViewById(R.id.reward_mutual_tip_tv);
		// Checks run in order: an empty amount comes first, then a missing code. Both are reported
		// by toast.
		submit(cash, "", "");
		assertEquals("提现金额必须大于0", ShadowToast.getTextOfLatestToast());
		submit(cash, "500", "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// With a code typed, amount faults show in the tip under the balance. The cases are above
		// the 1280 balance, below the 100 minimum and above the 1000 maximum.
		String[][] checks = {{"1281", "提现金额已超可提现余额"}, {"99.99", "提现金额未达到限额(100.0元)"}, {"1000.01", "每次提现请不要超过1000.0元"}};
		for (String[] c : checks) {
			submit(cash, c[0], "1");
			assertEquals(View.VISIBLE, washTip.getVisibility());
			assertEquals(c[1], text(cash, R.id.bank_balance_tip_tv));
		}
		// With one order picked and no amount, the order tip asks for at least two orders and the
		// balance tip hides.
		pick(cash, 1);
		submit(cash, "", "1");
		assertEquals(View.GONE, washTip.getVisibility());
		assertEquals(View.VISIBLE, mutualTip.getVisibility());
		assertEquals("互助奖励提现至少2单起", text(cash, R.id.reward_mutual_tip_tv));
		// Once an amount is typed, 50 fails the amount minimum first, so the balance tip shows and
		// the order tip hides.
		submit(cash, "50", "1");
		assertEquals(View.VISIBLE, washTip.getVisibility());
		assertEquals(View.GONE, mutualTip.getVisibility());

		// Takes whichever of the two codes differs from the one just sent.
		String wrong = code(cash).equals("000000") ? "111111" : "000000";
		pick(cash, 0);
		// 1000 passes every amount check, so the request reaches the server, which rejects the
		// code.
		submit(cash, "1000", wrong);
		awaitToast("验证码错误");
		assertFalse(cash.isFinishing());
		RewardCashActivity again = open(new Intent());
		// The rejected request must leave both balances as they were.
		assertEquals("￥1280.00 ￥200.00", text(again, R.id.bank_balance_tv) + " " + text(again, R.id.reward_mutual_tv));
	}
}
