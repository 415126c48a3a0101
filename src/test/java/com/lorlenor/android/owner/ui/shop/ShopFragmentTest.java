/*
 * Tests the shop tab of the home screen: the figures shown for the shop, the screen each entry row
 * starts and the extras passed to it. It also checks that returning to the tab or tapping the
 * reload icon refetches the balance and the cash-out total. A second test checks that a shop
 * offering only washing passes a single comment tab title. openShopTab and opened are small
 * wrappers that shorten the tab opening and the start checks.
 */
package com.lorlenor.android.owner.ui.shop;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.ui.login.LoginResetAndForgetPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest extends ShopTestBase {

	private static ActivityController<XMDDHome> openShopTab() {
		// The tab strip's fourth child (index 3) is the shop tab.
		ActivityController<XMDDHome> c = Robolectric.buildActivity(XMDDHome.class).setup();
		((ViewGroup) c.get().findViewById(R.id.tab_strip)).getChildAt(3).performClick();
		// The shop figures load after the tab appears, so the name field being filled marks the
		// tab as ready.
		await(() -> text(c.get(), R.id.shop_name_tv).length() > 0);
		return c;
	}

	private static String opened(XMDDHome home, int id) {
		home.findViewById(id).performClick();
		// Returns only the class name of the screen the click started, which is what every entry
		// check compares.
		return nextStarted(home).getComponent().getClassName();
	}

	@Test
	public void shopTabShowsFiguresOpensEveryScreenAndReloads() {
		login("10001", "123456");
		ActivityController<XMDDHome> c = openShopTab();
		XMDDHome home = c.get();
		assertEquals("星光汽车美容中心", text(home, R.id.shop_name_tv));
		assertEquals("8000", text(home, R.id.shop_balance_tv));
		assertEquals("orders' service and allowance", "1013", text(home, R.id.shop_user_income_total_tv));
		assertEquals("7420", text(home, R.id.shop_user_cash_record_total_tv));

		home.findViewById(R.id.shop_comment_ll).performClick();
		Intent comments = nextStarted(home);
		assertEquals(ShopCommentActivity.class.getName(), comments.getComponent().getClassName());
		// The title extra carries one entry per comment tab, in the order the comment screen
		// builds its tabs; the one-service shop in the second test gets only the first.
		assertArrayEquals(new String[]{"1", "4", "3"}, comments.getStringArrayExtra("title"));
		assertEquals(ShopIncomeActivity.class.getName(), opened(home, R.id.shop_user_income_ll));
		assertEquals(ShopCashRecordActivity.class.getName(), opened(home, R.id.shop_user_cash_record_ll));
		assertEquals(ShopOrderActivity.class.getName(), opened(home, R.id.shop_order_ll));
		assertEquals(ShopInfoManageActivity.class.getName(), opened(home, R.id.shop_info_ll));
		assertEquals(ShopVacationActivity.class.getName(), opened(home, R.id.shop_suspend_item_ll));
		assertEquals(ShopServiceActivity.class.getName(), opened(home, R.id.shop_service_item_ll));
		assertEquals(ShopNoticeActivity.class.getName(), opened(home, R.id.shop_notice_ll));
		assertEquals(ShopAboutActivity.class.getName(), opened(home, R.id.shop_about_ll));
		home.findViewById(R.id.shop_reset_password_ll).performClick();
		Intent pwd = nextStarted(home);
		assertEquals(LoginResetAndForgetPwdActivity.class.getName(), pwd.getComponent().getClassName());
		// The reset-password screen gets the shop's bound phone and a flag that it was opened from
		// the shop tab.
		assertEquals("13800001234", pwd.getStringExtra("bindphonedata"));
		assertTrue(pwd.getBooleanExtra("fromshop", false));

		// the cash-out entry, then back on the tab: resume shows the new balance
		home.findViewById(R.id.shop_cash_button_tv).performClick();
		ShopCashActivity cash = ShopCashTest.openCash(nextStarted(home));
		cash.findViewById(R.id.cash_vcodeget_tv).performClick();
		awaitToast("验证码发送");
		// Cashes out 500 using the verification code the test server last issued for shop 10001.
		ShopCashTest.fill(cash, "500", "", server.lastCode("10001", 2));
		await(cash::isFinishing);
		// Pausing and resuming the home screen must refetch the figures: the balance drops from
		// 8000 to 7500, and the cash-out total rises from 7420 to 7920.
		c.pause().resume();
		await(() -> text(home, R.id.shop_balance_tv).equals("7500"));
		assertEquals("7920", text(home, R.id.shop_user_cash_record_total_tv));
		View tab = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ShopFragment).findFirst().get().getView();
		((TextView) tab.findViewById(R.id.shop_balance_tv)).setText("");
		tab.findViewById(R.id.top_right_iv).performClick();
		await(() -> text(home, R.id.shop_balance_tv).equals("7500"));
	}

	@Test
	public void shopWithoutBeautyOrUpkeepHasOnlyTheWashTab() {
		login("10004", "123456");
		XMDDHome home = openShopTab().get();
		assertEquals("新开洗车点", text(home, R.id.shop_name_tv));
		home.findViewById(R.id.shop_comment_ll).performClick();
		// Shop 10004 offers only washing, so the comment screen gets a single title.
		assertArrayEquals(new String[]{"1"}, nextStarted(home).getStringArrayExtra("title"));
	}
}
