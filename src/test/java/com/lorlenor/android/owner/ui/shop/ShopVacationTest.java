/*
 * Robolectric tests of the vacation screen, where a shop applies for a double-price period and a
 * closing period by picking dates. Helpers wait for the loading HUD to close, drive a
 * DatePickerDialog from the day it opens on to a target day, and read the toast that an apply tap
 * leaves. One test submits both periods, then reopens the screen to see them stored. One walks the
 * submit checks in order. The last taps a date while the screen is still loading.
 */
package com.lorlenor.android.owner.ui.shop;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lorlenor.android.owner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopVacationTest extends ShopTestBase {

	/**
	 * Today plus the given days as yyyy-MM-dd, which is the text the date fields show, so results
	 * compare directly.
	 */
	static String day(int plus) {
		return LocalDate.now().plusDays(plus).toString();
	}

	/** Waits for the loading HUD to go: the status (and for status 0 the double-price period) has loaded. */
	static ShopVacationActivity loaded(ShopVacationActivity a) {
		// Relies on the HUD being the latest dialog, so this must run before any other dialog
		// opens.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** Taps a date field; the picker opens on the given day, moves to another (when given) and is confirmed. */
	static void pick(ShopVacationActivity a, int field, String opensOn, String to) {
		a.findViewById(field).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker p = d.getDatePicker();
		// DatePicker months start at 0, so +1 gives the LocalDate month; picker month 0 with day 5
		// reads as January 5.
		assertEquals(opensOn, LocalDate.of(p.getYear(), p.getMonth() + 1, p.getDayOfMonth()).toString());
		if (to != null) {
			LocalDate t = LocalDate.parse(to);
			// getMonthValue starts at 1, so -1 gives the picker's month.
			p.updateDate(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth());
		}
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work, so the fields and check boxes show the chosen date
		// before the caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	static String apply(ShopVacationActivity a) {
		a.findViewById(R.id.vacation_apply_tv).performClick();
		// Gives the latest toast of the test, so a tap that shows none returns an earlier toast's
		// text.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void pickDatesApplyThenUnderReview() {
		ShopVacationActivity a = loaded(open(shopTab("10001"), R.id.shop_suspend_item_ll, ShopVacationActivity.class));
		assertEquals("提交申请", text(a, R.id.vacation_apply_tv));
		assertEquals("双倍期：洗车价格按两倍结算\n（请在开放日期内选择）", text(a, R.id.suspend_price_cbox));
		CheckBox dp = a.findViewById(R.id.suspend_price_cbox), vc = a.findViewById(R.id.suspend_close_cbox);
		assertFalse(dp.isChecked() || vc.isChecked());

		// Confirmed on the day it opens on, two days ahead; picking a start date checks the
		// double-price box.
		pick(a, R.id.dp_start_date_edt, day(2), null);
		assertTrue(dp.isChecked());
		// The end picker opens 30 days ahead and is moved back to day 5.
		pick(a, R.id.dp_end_date_edt, day(30), day(5));
		pick(a, R.id.vc_start_date_edt, day(1), day(10));
		assertTrue(vc.isChecked());
		// Opens on day 1 even after the closing start was set to day 10.
		pick(a, R.id.vc_end_date_edt, day(1), day(12));
		assertEquals(day(12), text(a, R.id.vc_end_date_edt));

		a.findViewById(R.id.vacation_apply_tv).performClick();
		// The first tap only shows this confirmation; its positive button submits.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.vacation_tips_apply), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the submit reply to turn the button to under review. After that the button,
		// both boxes and a date field are disabled.
		await(() -> text(a, R.id.vacation_apply_tv).equals("审核中"));
		assertFalse(a.findViewById(R.id.vacation_apply_tv).isEnabled() || dp.isEnabled() || vc.isEnabled() || a.findViewById(R.id.vc_start_date_edt).isEnabled());
		AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.vacation_tips_success), ((TextView) done.findViewById(android.R.id.message)).getText().toString());
		assertEquals("知道了", done.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// A second activity, built after the submit, must show the stored application: same dates,
		// both boxes checked and both periods covered by the translucent layers.
		ShopVacationActivity again = loaded(Robolectric.buildActivity(ShopVacationActivity.class).setup().get());
		assertEquals("审核中", text(again, R.id.vacation_apply_tv));
		assertFalse(again.findViewById(R.id.vacation_apply_tv).isEnabled());
		// The four fields are joined into one string so one assertion checks all of them in order.
		assertEquals(day(2) + day(5) + day(10) + day(12), text(again, R.id.dp_start_date_edt) + text(again, R.id.dp_end_date_edt)
				+ text(again, R.id.vc_start_date_edt) + text(again, R.id.vc_end_date_edt));
		assertTrue(((CheckBox) again.findViewById(R.id.suspend_price_cbox)).isChecked() && ((CheckBox) again.findViewById(R.id.suspend_close_cbox)).isChecked());
		assertEquals(View.VISIBLE, again.findViewById(R.id.vc_half_translucent_layout).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.dp_half_translucent_layout).getVisibility());

		// The bottom tip opens a dialog with the support phone number.
		again.findViewById(R.id.tips_bottom_tv).performClick();
		AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("客服电话:4000-000-000", ((TextView) call.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void submitChecks() {
		login("10004", "123456");
		ShopVacationActivity a = loaded(Robolectric.buildActivity(ShopVacationActivity.class).setup().get());
		// For shop 10004 the closing start loads as a fixed day, so the first apply fails on its
		// time.
		assertEquals("2020-10-01", text(a, R.id.vc_start_date_edt));
		assertEquals("抱歉，申请时间有误，请修改后再尝试", apply(a));
		a.findViewById(R.id.suspend_close_cbox).performClick();
		// Each apply reports only the first check that fails; toggling a box or picking a date
		// moves on to the next check.
		assertEquals("请选择具体日期后再提交", apply(a));
		a.findViewById(R.id.suspend_price_cbox).performClick();
		assertEquals("请选择开始时间", apply(a));
		pick(a, R.id.dp_start_date_edt, day(2), day(10));
		assertEquals("请选择结束时间", apply(a));
		pick(a, R.id.dp_end_date_edt, day(30), day(5));
		// The start was picked as day 10 and the end as day 5, so the start lies after the end.
		assertEquals("开始时间不能大于结束时间", apply(a));
	}

	@Test
	public void priceDateTappedBeforeThePeriodCameOpensNothing() throws Exception {
		login("10001", "123456");
		Object api = api();
		ShopVacationActivity a;
		// The activity is built, and the main looper idled, only while holding the lock of the
		// object api() returns.
		synchronized (api) {
			a = Robolectric.buildActivity(ShopVacationActivity.class).setup().get();
		}
		long end = System.currentTimeMillis() + 10000;
		// the status comes while the server holds back the double-price period
		while (text(a, R.id.suspend_price_cbox).equals("申请双倍价格期间")) {
			// Fails the test if the status has not loaded within the 10 s deadline.
			assertTrue("timed out", System.currentTimeMillis() < end);
			synchronized (api) {
				shadowOf(getMainLooper()).idle();
			}
			// Pauses outside the lock so other threads can take it between idles.
			Thread.sleep(5);
		}
		android.app.Dialog hud = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.dp_start_date_edt).performClick();
		// The tap opens nothing new: the latest dialog is still the HUD.
		assertTrue(hud == ShadowDialog.getLatestDialog());
		// Once loading ends, the same field opens its picker on day 2.
		pick(loaded(a), R.id.dp_start_date_edt, day(2), null);
	}
}
