/*
 * Robolectric tests for the shop withdrawal screen, ShopCashActivity. It takes one amount against
 * bank_balance_tv, a second against bank_balance_curing_tv, and an SMS code. A full withdrawal
 * must lower both balances and add an 800 record. Submit must check its input in a set order,
 * placing focus and tips as it goes. An error reply must close the screen two seconds after its
 * toast. The countdown runnable must be removed when it ends, while the screen is paused and after
 * destroy.
 */
package com.lorlenor.android.owner.ui.shop;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.httpserver.HTTPServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopCashTest extends ShopTestBase {

	static ShopCashActivity openCash(Intent intent) {
		ShopCashActivity a = start(ShopCashActivity.class, intent);
		// Returning only after the bank account text is non-empty makes later assertions see
		// loaded account data.
		await(() -> text(a, R.id.bank_account_tv).length() > 0);
		return a;
	}

	private static ShopCashActivity openCash() {
		return openCash(new Intent(RuntimeEnvironment.getApplication(), ShopCashActivity.class));
	}

	/** Types both amounts and the code (the code field keeps the focus) and taps submit. */
	static void fill(ShopCashActivity a, String wash, String curing, String code) {
		String[] texts = {wash, curing, code};
		int[] ids = {R.id.bank_cash_et, R.id.bank_cash_curing_et, R.id.cash_vcode_ed};
		for (int i = 0; i < 3; i++) {
			EditText e = (EditText) a.findViewById(ids[i]);
			// Clearing any earlier shake animation means a later getAnimation check sees one
			// started by this submit.
			e.clearAnimation();
			e.setText(texts[i]);
			// Each field takes focus in turn, so the code field ends up focused before the tap.
			e.requestFocus();
		}
		// After the reset, the latest toast is null unless this submit raised one.
		ShadowToast.reset();
		a.findViewById(R.id.shop_cash_button_tv).performClick();
	}

	@Test
	public void cashOutLowersBothBalancesAndAddsARecord() {
		login("10001", "123456");
		ShopCashActivity a = openCash();
		assertEquals("6222 **** **** 1234", text(a, R.id.bank_account_tv));
		assertEquals("王明", text(a, R.id.bank_account_name_tv));
		assertEquals("￥8000", text(a, R.id.bank_balance_tv));
		assertEquals("￥1200", text(a, R.id.bank_balance_curing_tv));
		assertEquals("预留手机：138****1234", text(a, R.id.cash_phone_tv));

		View codeButton = a.findViewById(R.id.cash_vcodeget_tv);
		codeButton.performClick();
		awaitToast("验证码发送");
		String code = server.lastCode("10001", 2);
		// One second after sending, the text shows 59. A second screen opened now shows 59 too, so
		// the countdown carries over to a new instance.
		idle(1000);
		assertEquals("剩余59秒", text(a, R.id.cash_vcodeget_tv));
		assertFalse(codeButton.isEnabled());
		assertEquals("剩余59秒", text(openCash(), R.id.cash_vcodeget_tv));

		// 500 + 300 = 800 is withdrawn. The balances go from 8000 to 7500 and from 1200 to 900,
		// and the record shows -800.
		fill(a, "500", "300", code);
		awaitToast("提现申请成功，请在5-7个工作日查收");
		assertTrue(a.isFinishing());
		ShopCashActivity again = openCash();
		assertEquals("￥7500", text(again, R.id.bank_balance_tv));
		assertEquals("￥900", text(again, R.id.bank_balance_curing_tv));
		// After a successful withdrawal, a new screen starts with the code button reset.
		assertEquals("获取验证码", text(again, R.id.cash_vcodeget_tv));

		View row = row(ShopCashRecordTest.open(), 0);
		assertEquals("-800", text(row, R.id.item_cr_fee_tv));
		assertEquals("审核中", text(row, R.id.item_cr_status_tv));
	}

	@Test
	public void submitChecksRunInOrderAndStopAtTheFirstFault() {
		login("10001", "123456");
		ShopCashActivity a = openCash();
		EditText wash = (EditText) a.findViewById(R.id.bank_cash_et), curing = (EditText) a.findViewById(R.id.bank_cash_curing_et);
		View washTip = a.findViewById(R.id.bank_balance_tip_tv), curingTip = a.findViewById(R.id.bank_balance_curing_tip_tv);

		// Empty amounts are reported first, then a missing code. The code field then shakes and
		// the amount tip stays hidden.
		fill(a, "", "", "");
		assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
		fill(a, "500", "", "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertNotNull(a.findViewById(R.id.cash_vcode_ed).getAnimation());
		assertEquals(View.GONE, washTip.getVisibility());

		// Each case fails on the first amount: above the 8000 balance, below 300, above 5000, and
		// 9000, where the first amount is judged before the 100 in the second. Focus and the shake
		// go to the first field.
		String[][] cases = {{"8001", "", "提现金额已超可提现余额"}, {"299", "", "提现金额未达到限额(300.0元)"},
				{"5001", "", "每次提现请不要超过5000.0元"}, {"9000", "100", "提现金额已超可提现余额"}};
		for (String[] c : cases) {
			fill(a, c[0], c[1], "123456");
			assertEquals(View.VISIBLE, washTip.getVisibility());
			assertEquals(c[2], text(a, R.id.bank_balance_tip_tv));
			assertTrue(wash.hasFocus());
			assertNotNull(wash.getAnimation());
			assertEquals(View.GONE, curingTip.getVisibility());
		}
		// With a valid first amount, the second fails on its own balance of 1200 or the same 300
		// minimum, and only its tip shows.
		String[][] curingCases = {{"1201", "提现金额已超可提现余额"}, {"100", "提现金额未达到限额(300.0元)"}};
		for (String[] c : curingCases) {
			fill(a, "500", c[0], "123456");
			assertEquals(View.GONE, washTip.getVisibility());
			assertEquals(View.VISIBLE, curingTip.getVisibility());
			assertEquals(c[1], text(a, R.id.bank_balance_curing_tip_tv));
			assertTrue(curing.hasFocus());
		}
		// The last amount fault raised a tip but no toast.
		assertNull(ShadowToast.getTextOfLatestToast());

		// An empty first amount with 300 in the second passes every check, so the server refuses
		// the code and the second balance stays at 1200.
		fill(a, "", "300", "123456");
		awaitToast("验证码错误");
		assertFalse(a.isFinishing());
		assertEquals("￥1200", text(openCash(), R.id.bank_balance_curing_tv));
	}

	@Test
	public void anErrorClosesTheScreenTwoSecondsAfterItsToast() {
		// Account 10003's token is set directly. Opening the screen with it must bring the error
		// toast.
		HTTPServer.setToken(token("10003"));
		ShopCashActivity a = start(ShopCashActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopCashActivity.class));
		awaitToast("该商户已下架，如有疑问请联系客服");
		// The screen is still open after 1.9 seconds and closed after 2.1.
		idle(1900);
		assertFalse(a.isFinishing());
		idle(200);
		assertTrue(a.isFinishing());
	}

	@Test
	public void countdownStopsWhenOverAndWhileTheScreenIsAway() throws Exception {
		login("10001", "123456");
		org.robolectric.android.controller.ActivityController<ShopCashActivity> c = org.robolectric.Robolectric.buildActivity(ShopCashActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShopCashActivity.class)).setup();
		ShopCashActivity a = c.get();
		await(() -> text(a, R.id.bank_account_tv).length() > 0);
		// The handler and runnable are read by reflection so Handler.hasCallbacks, available from
		// API 29, can check whether a tick is queued.
		java.lang.reflect.Field h = ShopCashActivity.class.getDeclaredField("mHandler"), r = ShopCashActivity.class.getDeclaredField("mRunnable");
		h.setAccessible(true);
		r.setAccessible(true);
		android.os.Handler handler = (android.os.Handler) h.get(a);
		Runnable tick = (Runnable) r.get(a);
		a.findViewById(R.id.cash_vcodeget_tv).performClick();
		awaitToast("验证码发送");
		// 62 seconds outlast the 60-second countdown: the button text is back and no tick is
		// queued.
		idle(62000);
		assertEquals("获取验证码", text(a, R.id.cash_vcodeget_tv));
		assertFalse(handler.hasCallbacks(tick));

		a.findViewById(R.id.cash_vcodeget_tv).performClick();
		assertTrue(handler.hasCallbacks(tick));
		// Pausing must remove the queued tick, and resuming must post it again.
		c.pause();
		assertFalse(handler.hasCallbacks(tick));
		c.resume();
		assertTrue(handler.hasCallbacks(tick));
		// If the countdown runs out while the screen is paused, resuming must show the button
		// reset and enabled.
		c.pause();
		idle(62000);
		c.resume();
		assertEquals("获取验证码", text(a, R.id.cash_vcodeget_tv));
		assertTrue(a.findViewById(R.id.cash_vcodeget_tv).isEnabled());
		c.pause().stop().destroy();
		assertFalse(handler.hasCallbacks(tick));
	}
}
