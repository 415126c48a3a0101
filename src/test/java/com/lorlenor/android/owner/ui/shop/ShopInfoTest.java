/*
 * Tests the shop info screen and holds static helpers that the photo tests also import. The
 * helpers open the screen after logging in, edit a single field through the edit screen, pick
 * opening hours in two time dialogs, and round-trip parcels and saved state the way Android does.
 * The tests cover field edits and their validation, the rule that closing time must come after
 * opening time, the photo viewer and the block on editing photos while one is under review, and
 * data that must survive parcelling and recreation. Results from started screens are handed back
 * by hand with receiveResult.
 */
package com.lorlenor.android.owner.ui.shop;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.ui.widget.FullScreenDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopInfoTest extends AppTestSupport {

	/** Later tests start logged out. */
	static void idle() {
		// Runs the tasks queued on the main looper, so that dialogs and posted work are in place
		// before the next step reads them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShopInfoManageActivity openInfo(String shop) {
		// The info screen needs a logged-in shop, and it is started with an empty intent.
		login(shop, "123456");
		ShopInfoManageActivity info = start(ShopInfoManageActivity.class, new Intent());
		// The contact field is the last thing to fill in, so a non-empty value marks the screen as
		// loaded.
		await(() -> text(info, R.id.shop_manage_contact_tv).length() > 0);
		return info;
	}

	/** Writes a Parcelable to a parcel and reads it back, as Android does between screens and for saved state. */
	static <T extends android.os.Parcelable> T parcel(T in, android.os.Parcelable.Creator<T> creator) {
		Parcel p = Parcel.obtain();
		in.writeToParcel(p, 0);
		// The read position must go back to 0 after writing, or the creator would read from the
		// end of the data.
		p.setDataPosition(0);
		T out = creator.createFromParcel(p);
		p.recycle();
		// An unparcelled Bundle needs a class loader that knows the app's classes before nested
		// app Parcelables can be read from it.
		if (out instanceof Bundle) ((Bundle) out).setClassLoader(ShopInfoTest.class.getClassLoader());
		return out;
	}

	/** Saves the screen's state, parcels it and builds the screen again from it. */
	static <T extends Activity> ActivityController<T> recreate(ActivityController<T> c, Class<T> type) {
		Bundle state = new Bundle();
		// The state is saved before pause, stop and destroy, as the system does when it kills a
		// screen.
		c.saveInstanceState(state);
		c.pause().stop().destroy();
		// The new screen gets the same intent and the parcelled state, so only what truly survives
		// parcelling comes back.
		return Robolectric.buildActivity(type, c.getIntent()).setup(parcel(state, Bundle.CREATOR));
	}

	static void pickHours(ShopInfoManageActivity info, int... hm) {
		// Clearing old toasts means a caller reading the latest toast sees only what this pick
		// produced.
		ShadowToast.reset();
		info.findViewById(R.id.shop_info_business_time_rl).performClick();
		// Two dialogs open one after the other: hm[0] and hm[1] set the opening time, then hm[2]
		// and hm[3] the closing time.
		for (int i = 0; i < 4; i += 2) {
			// The looper runs before each dialog is read, because the next dialog is shown from
			// posted work.
			idle();
			TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
			d.updateTime(hm[i], hm[i + 1]);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		idle();
	}

	/** Opens the edit screen from a header row, types the value and saves; the result goes back to the info screen. */
	static ShopInfoModActivity edit(ShopInfoManageActivity info, int row, String value) {
		info.findViewById(row).performClick();
		Intent toMod = nextStarted(info);
		ShopInfoModActivity mod = start(ShopInfoModActivity.class, toMod);
		// With a null value the edit screen is opened and returned without saving, so the caller
		// can inspect it.
		if (value != null) {
			((EditText) mod.findViewById(R.id.shop_info_mod_et)).setText(value);
			// Toasts are cleared before saving so the wait below can tell a new toast apart from
			// an old one.
			ShadowToast.reset();
			mod.findViewById(R.id.top_other_tv).performClick();
			// Saving either finishes the screen or shows a toast, such as the empty-contact
			// refusal, so the test waits for whichever comes first.
			await(() -> mod.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
			// The edit screen's result is passed to the info screen by hand, as the system would
			// on return.
			shadowOf(info).receiveResult(toMod, shadowOf(mod).getResultCode(), shadowOf(mod).getResultIntent());
		}
		return mod;
	}

	@Test
	public void showsShopAndSavesFieldsAndHours() {
		ShopInfoManageActivity info = openInfo("10001");
		assertEquals("星光汽车美容中心", text(info, R.id.shop_manage_name_tv));
		assertEquals("杭州市西湖区文三路88号", text(info, R.id.shop_manage_address_tv));
		assertEquals("13800001234", text(info, R.id.shop_manage_telephone_tv));
		assertEquals("08:30-20:00", text(info, R.id.shop_manage_business_time_tv));

		// An empty contact is refused with a toast, and the edit screen stays open.
		ShopInfoModActivity mod = edit(info, R.id.shop_info_contact_rl, "");
		assertEquals("联系人", text(mod, R.id.top_title));
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(mod.isFinishing());
		edit(info, R.id.shop_info_contact_rl, "赵六");
		assertEquals("店铺信息修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("赵六", text(info, R.id.shop_manage_contact_tv));

		// Picks 9:15 to 21:30, which the screen shows with zero padding as "09:15-21:30".
		pickHours(info, 9, 15, 21, 30);
		awaitToast("店铺信息修改成功");
		assertEquals("09:15-21:30", text(info, R.id.shop_manage_business_time_tv));
		// a later field edit sends the new hours along
		mod = edit(info, R.id.shop_info_tele_rl, "0571-88886666");
		assertEquals("店铺电话", text(mod, R.id.top_title));
		assertEquals("0571-88886666", text(info, R.id.shop_manage_telephone_tv));
		// unchanged: just closes
		mod = edit(info, R.id.shop_info_remark_ll, null);
		assertEquals("节假日正常营业", text(mod, R.id.shop_info_mod_et));
		ShadowToast.reset();
		mod.findViewById(R.id.top_other_tv).performClick();
		assertTrue(mod.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mod).getResultCode());

		// Opening the screen again reloads the shop from the server, which proves the edits were
		// stored there.
		ShopInfoManageActivity again = openInfo("10001");
		assertEquals("赵六", text(again, R.id.shop_manage_contact_tv));
		assertEquals("0571-88886666", text(again, R.id.shop_manage_telephone_tv));
		assertEquals("09:15-21:30", text(again, R.id.shop_manage_business_time_tv));
	}

	@Test
	public void closingNotAfterOpeningIsRefused() {
		ShopInfoManageActivity info = openInfo("10001");
		// The refused cases are 10:00 to 9:59, 10:30 to 10:10, and equal times of 10:30, so an
		// equal closing time is refused too.
		int[][] refused = {{10, 0, 9, 59}, {10, 30, 10, 10}, {10, 30, 10, 30}};
		for (int[] t : refused) {
			pickHours(info, t);
			assertEquals("关门时间不能早于开门时间", ShadowToast.getTextOfLatestToast());
		}
		// None of the refused picks may change the hours on screen.
		assertEquals("08:30-20:00", text(info, R.id.shop_manage_business_time_tv));
		// 10:50 to 11:10 crosses the hour, and it is accepted because it is compared as a whole
		// time.
		pickHours(info, 10, 50, 11, 10);
		awaitToast("店铺信息修改成功");
		assertEquals("10:50-11:10", text(info, R.id.shop_manage_business_time_tv));
	}

	@Test
	public void photoViewerAndReviewBlock() {
		ShopInfoManageActivity info = openInfo("10001");
		RecyclerView grid = info.findViewById(R.id.reward_recycler);
		// Four children are laid out, and the loop checks only children 1 to 3 for the review
		// badge.
		assertEquals(4, grid.getChildCount());
		// Children 1 and 3 sit on the same row.
		assertEquals(grid.getChildAt(1).getTop(), grid.getChildAt(3).getTop());
		for (int i = 1; i < 4; i++) {
			// Only the last photo carries the under-review badge.
			assertEquals(i == 3, grid.getChildAt(i).findViewById(R.id.checking_photo).isShown());
		}
		// Child 2 opens the viewer at page 1, and child 3 later at page 2, so viewer pages are one
		// less than the grid position.
		grid.getChildAt(2).findViewById(R.id.imageView).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof FullScreenDialog && d.isShowing());
		assertEquals(1, ((ViewPager) d.findViewById(R.id.viewpager)).getCurrentItem());
		// Tapping the viewer's background closes it, and so does Back at the end.
		d.findViewById(R.id.popup_window_full_image_rl).performClick();
		assertFalse(d.isShowing());
		grid.getChildAt(3).findViewById(R.id.imageView).performClick();
		assertEquals(2, ((ViewPager) d.findViewById(R.id.viewpager)).getCurrentItem());
		d.onBackPressed();
		assertFalse(d.isShowing());

		info.findViewById(R.id.shop_info_photo_ll).performClick();
		// A photo still under review blocks opening the photo editor, so only the toast appears
		// and no screen starts.
		assertEquals("有正在审核中的图片，不可以修改", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(info));
	}

	@Test
	public void shopInfoEntityPassesThroughParcels() {
		ShopInfoManageActivity info = openInfo("10001");
		info.findViewById(R.id.shop_info_tele_rl).performClick();
		// The intent is parcelled as it would be between screens, so the shop data must come
		// through as a Parcelable.
		Intent toMod = parcel(nextStarted(info), Intent.CREATOR);
		// The edit screen is then recreated as well, and the title and current phone must still
		// come from the restored data.
		ActivityController<ShopInfoModActivity> c = recreate(Robolectric.buildActivity(ShopInfoModActivity.class, toMod).setup(), ShopInfoModActivity.class);
		ShopInfoModActivity mod = c.get();
		assertEquals("店铺电话", text(mod, R.id.top_title));
		assertEquals("13800001234", text(mod, R.id.shop_info_mod_et));
		((EditText) mod.findViewById(R.id.shop_info_mod_et)).setText("0571-12345678");
		mod.findViewById(R.id.top_other_tv).performClick();
		awaitToast("店铺信息修改成功");
		assertTrue(mod.isFinishing());

		ShopInfoManageActivity again = openInfo("10001");
		// Only the phone changed, so the contact and the remark must keep their stored values.
		assertEquals("王明", text(again, R.id.shop_manage_contact_tv));
		assertEquals("0571-12345678", text(again, R.id.shop_manage_telephone_tv));
		assertEquals("节假日正常营业", text(edit(again, R.id.shop_info_remark_ll, null), R.id.shop_info_mod_et));
	}
}
