/*
 * Tests the photo editor opened from the info screen. The helpers drive the add tile through the
 * camera or gallery chooser, answer the result with a real image file, confirm dialogs, read tile
 * state and hand the submitted result back to the info screen. The tests cover taking, uploading,
 * deleting and submitting photos, failed uploads and retries, a server reply without a code or
 * with a url that is not a list, and screen recreation in the middle of an edit or upload. Each
 * upload must finish before submit, and the info screen reloaded afterwards shows what the server
 * kept. The helpers that open, edit and recreate come from ShopInfoTest.
 */
package com.lorlenor.android.owner.ui.shop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.entity.ShopPhotoEntity;
import com.lorlenor.android.owner.utils.ScreenUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import server.ShopServer;

import static com.lorlenor.android.owner.ui.shop.ShopInfoTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen from the h1000dp qualifier lets every tile in the grid be laid out, so child
 * counts and positions cover the whole grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShopPhotoTest extends AppTestSupport {

	/** Later tests start logged out. */
	static File jpeg(File f) throws Exception {
		// A 1600 by 1200 image, larger than the 1024 by 768 upload checked later, with the same
		// 4:3 shape.
		Bitmap b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Taps the add tile and chooses camera (0) or gallery (1). */
	static ShadowActivity.IntentForResult ask(Activity edit, RecyclerView grid, int source) {
		// Clicks every tile that has an add button; a grid without one leaves the latest dialog,
		// which is usually not the chooser.
		for (int i = 0; i < grid.getChildCount(); i++) {
			View add = grid.getChildAt(i).findViewById(R.id.add_item_btn);
			if (add != null) add.performClick();
		}
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(chooser.getListView()).performItemClick(source);
		// Returns the intent and request code the chooser started, so the answer can be given
		// later, even to a recreated screen.
		return shadowOf(edit).getNextStartedActivityForResult();
	}

	/** Answers the camera or gallery intent with a real image file (none: the camera wrote nothing). */
	static void answer(Activity edit, ShadowActivity.IntentForResult asked, boolean withImage) throws Exception {
		Intent answer = null;
		// A camera intent names the file to write in EXTRA_OUTPUT, so the image goes there and the
		// result carries no data.
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
			Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			// When withImage is false, no file is written, as when the camera saved nothing.
			if (withImage) jpeg(new File(out.getPath()));
		} else {
			assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
			// A gallery pick returns the image's address in the result data instead.
			answer = new Intent().setData(Uri.fromFile(jpeg(new File(edit.getCacheDir(), "picked.jpg"))));
		}
		ShadowToast.reset();
		// The result goes to the given screen with the original request code, the way the system
		// returns it.
		shadowOf(edit).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, answer);
		idle();
	}

	static void pick(Activity edit, RecyclerView grid, int source, boolean withImage) throws Exception {
		answer(edit, ask(edit, grid, source), withImage);
	}

	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static boolean shown(RecyclerView grid, int i, int id) {
		View v = grid.getChildAt(i).findViewById(id);
		// A tile may lack the view asked for, such as the add tile's delete button, which counts
		// as not shown.
		return v != null && v.isShown();
	}

	/** The grid tile shows a picture Picasso loaded (60dp), not the 120px placeholder. */
	static boolean showsPhoto(RecyclerView grid, int i, int id) {
		// Picasso loads off the main thread, so the looper runs for a short while before the image
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		Drawable d = ((ImageView) grid.getChildAt(i).findViewById(id)).getDrawable();
		// A loaded photo is 60dp wide in pixels, while the placeholder bitmap has a different
		// width.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == ScreenUtil.dip2px(60);
	}

	/** Submits, confirms, and hands the result back to the info screen. */
	static void submit(ShopInfoManageActivity info, Intent toEdit, Activity edit) {
		ShadowToast.reset();
		edit.findViewById(R.id.reward_submit_photo).performClick();
		// Submitting asks for confirmation first.
		confirm();
		awaitToast("图片提交成功，请耐心等待");
		assertTrue(edit.isFinishing());
		// The result intent is parcelled before it is delivered, so the photo list must survive it
		// as it would between screens.
		shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), parcel(shadowOf(edit).getResultIntent(), Intent.CREATOR));
		idle();
	}

	/** Photos of the info screen: "-" approved, "c" checking. */
	static String photos(ShopInfoManageActivity info) {
		RecyclerView grid = info.findViewById(R.id.reward_recycler);
		String s = "";
		// Child 0 is skipped; for example six review badges give "cccccc".
		for (int i = 1; i < grid.getChildCount(); i++) s += shown(grid, i, R.id.checking_photo) ? "c" : "-";
		return s;
	}

	@Test
	public void takeUploadDeleteAndSubmit() throws Exception {
		ShopInfoManageActivity info = openInfo("10004");
		info.findViewById(R.id.shop_info_photo_ll).performClick();
		Intent toEdit = nextStarted(info);
		ShopPhotoEditActivity edit = start(ShopPhotoEditActivity.class, toEdit);
		RecyclerView grid = edit.findViewById(R.id.reward_recycler);
		// Shop 10004's editor shows six tiles, and the first has a delete button.
		assertEquals(6, grid.getChildCount());
		assertTrue(shown(grid, 0, R.id.delete_iv));

		pick(edit, grid, 0, true);
		// The new photo lands on tile 5, and when its delete button shows, the upload has
		// finished.
		await(() -> shown(grid, 5, R.id.delete_iv));
		await(() -> showsPhoto(grid, 5, R.id.rate_circle));
		// At the limit of six tiles, the new photo takes the add tile's place instead of adding a
		// seventh.
		assertEquals("sixth photo takes the add tile", 6, grid.getChildCount());
		grid.getChildAt(5).findViewById(R.id.rate_circle).performClick();
		android.app.Dialog full = ShadowDialog.getLatestDialog();
		// In the editor, the viewer page equals the tile position, so tile 5 opens page 5.
		assertEquals(5, ((android.support.v4.view.ViewPager) full.findViewById(R.id.viewpager)).getCurrentItem());
		full.findViewById(R.id.popup_window_full_image_rl).performClick();
		assertFalse(full.isShowing());

		grid.getChildAt(0).findViewById(R.id.delete_iv).performClick();
		assertEquals("是否删除店铺图片", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
		// Deleting tile 0 frees a slot, so the add tile returns at position 5 and the count stays
		// six.
		confirm();
		assertEquals(6, grid.getChildCount());
		assertTrue(grid.getChildAt(5).findViewById(R.id.add_item_btn) != null);

		edit.findViewById(R.id.top_back).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否退出本次编辑", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
		// There are unsaved changes, so Back asks first, and the negative button keeps editing.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(edit.isFinishing());

		submit(info, toEdit, edit);
		ArrayList<ShopPhotoEntity> sent = shadowOf(edit).getResultIntent().getParcelableArrayListExtra(ShopPhotoEditActivity.EXTRA_SHOP_PIC);
		// After tile 0 was deleted, the new photo moved to index 4; its stored file is fetched to
		// check the size it was uploaded at.
		java.awt.image.BufferedImage uploaded = javax.imageio.ImageIO.read(new java.net.URL(sent.get(4).getPic()));
		// 1600 by 1200 is shrunk to 1024 by 768, keeping the 4:3 shape.
		assertEquals("the photo is uploaded shrunk", 1024 + "x" + 768, uploaded.getWidth() + "x" + uploaded.getHeight());
		// Right after submit the info screen shows all six returned photos as under review,
		// including the deleted one.
		assertEquals("deleted ones come back as checking too", "cccccc", photos(info));
		// the server dropped the deleted photo, kept four and serves the new one under review
		ShopInfoManageActivity reloaded = openInfo("10004");
		// Reloaded from the server: four approved photos and the new one under review.
		assertEquals("----c", photos(reloaded));
		await(() -> showsPhoto(reloaded.findViewById(R.id.reward_recycler), 5, R.id.imageView));
	}

	@Test
	public void failedUploadShowsPhotoAndRetries() throws Exception {
		ShopInfoManageActivity info = openInfo("10004");
		// a shop without photos
		ShopPhotoEditActivity.start(info, new ArrayList<ShopPhotoEntity>());
		ShopPhotoEditActivity empty = start(ShopPhotoEditActivity.class, nextStarted(info));
		empty.findViewById(R.id.reward_submit_photo).performClick();
		assertEquals("请选择上传的图片", ShadowToast.getTextOfLatestToast());

		info.findViewById(R.id.shop_info_photo_ll).performClick();
		Intent toEdit = nextStarted(info);
		ShopPhotoEditActivity edit = start(ShopPhotoEditActivity.class, toEdit);
		RecyclerView grid = edit.findViewById(R.id.reward_recycler);
		pick(edit, grid, 0, false);
		// The camera wrote nothing, so a toast appears and the grid stays at six tiles.
		assertEquals("无法获取照片！", ShadowToast.getTextOfLatestToast());
		assertEquals(6, grid.getChildCount());

		server.stop(); // the upload fails
		try {
			// With the server stopped, the gallery photo is shown but its upload fails, so the
			// tile offers retry and delete.
			pick(edit, grid, 1, true);
			awaitToast("照片上传失败");
			assertTrue(shown(grid, 5, R.id.re_photo));
			assertTrue(shown(grid, 5, R.id.delete_iv));
			await(() -> showsPhoto(grid, 5, R.id.rate_circle));
			edit.findViewById(R.id.reward_submit_photo).performClick();
			// Submit is refused while a tile has not uploaded.
			assertEquals("图片正在处理中，请稍等...", ShadowToast.getTextOfLatestToast());
		} finally {
			// The port comes from the shop.port system property, so the server comes back where
			// the app expects it.
			server = ShopServer.start(Integer.getInteger("shop.port"));
		}
		login("10004", "123456"); // the restarted server knows no token
		// Retry on tile 5 uploads again; when delete shows and retry is gone, it worked.
		grid.getChildAt(5).findViewById(R.id.re_photo).performClick();
		await(() -> shown(grid, 5, R.id.delete_iv) && !shown(grid, 5, R.id.re_photo)); // uploaded
		assertFalse(shown(grid, 5, R.id.re_photo));
		submit(info, toEdit, edit);
		// Five approved photos and the retried one under review.
		assertEquals("-----c", photos(openInfo("10004")));
	}

	@Test
	public void uploadCircleOfSmallTileClearsAway() throws Exception {
		com.lorlenor.android.owner.ui.widget.CircleLoadingView v = new com.lorlenor.android.owner.ui.widget.CircleLoadingView(org.robolectric.RuntimeEnvironment.getApplication());
		// A 40 by 40 view is the small tile case.
		v.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 40, 40);
		android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		v.setPercent(50);
		v.draw(canvas);
		// Going from 50 to 100 percent starts the ending animation, which moves forward with each
		// draw.
		v.setPercent(100);
		java.lang.reflect.Field state = v.getClass().getDeclaredField("mAnimationState");
		state.setAccessible(true);
		// mAnimationState is read by reflection because it is private; the cap of 200 draws makes
		// a state that never reaches 2 fail instead of hanging.
		for (int i = 0; i < 200 && state.getInt(v) != 2; i++) v.draw(canvas);
		assertEquals("the expanding circle ends", 2, state.getInt(v));
	}

	@Test
	public void photosPassThroughParcels() throws Exception {
		ShopInfoManageActivity info = openInfo("10004");
		info.findViewById(R.id.shop_info_photo_ll).performClick();
		// The intent is parcelled and the new screen recreated at once, so the photo list must
		// come back from both.
		Intent toEdit = parcel(nextStarted(info), Intent.CREATOR);
		ActivityController<ShopPhotoEditActivity> c = Robolectric.buildActivity(ShopPhotoEditActivity.class, toEdit).setup();
		c = recreate(c, ShopPhotoEditActivity.class);
		RecyclerView grid = c.get().findViewById(R.id.reward_recycler);
		assertEquals("one add tile after recreation", 6, grid.getChildCount());

		// Deleting tile 1 leaves four photos and an add tile.
		grid.getChildAt(1).findViewById(R.id.delete_iv).performClick();
		confirm();
		// the camera app runs while this screen is gone
		ShadowActivity.IntentForResult asked = ask(c.get(), grid, 0);
		c = recreate(c, ShopPhotoEditActivity.class);
		RecyclerView grid2 = c.get().findViewById(R.id.reward_recycler);
		// The answer goes to the new screen with the old request code, so the camera output file
		// must come back from saved state.
		answer(c.get(), asked, true);
		// The new photo fills tile 4 after the four kept ones.
		await(() -> shown(grid2, 4, R.id.delete_iv));
		// A further recreation must keep the uploaded photo and the add tile after it.
		c = recreate(c, ShopPhotoEditActivity.class);
		RecyclerView again = c.get().findViewById(R.id.reward_recycler);
		assertTrue(shown(again, 4, R.id.delete_iv));
		assertTrue(again.getChildAt(5).findViewById(R.id.add_item_btn) != null);
		submit(info, toEdit, c.get());
		assertEquals("cccccc", photos(info));
		ShopInfoManageActivity reloaded = openInfo("10004");
		assertEquals("----c", photos(reloaded));
		await(() -> showsPhoto(reloaded.findViewById(R.id.reward_recycler), 5, R.id.imageView));

		// A screen recreated without changes closes on Back without asking.
		ActivityController<ShopPhotoEditActivity> unchanged = recreate(Robolectric.buildActivity(ShopPhotoEditActivity.class, toEdit).setup(), ShopPhotoEditActivity.class);
		unchanged.get().findViewById(R.id.top_back).performClick();
		assertTrue("no change: back closes without asking", unchanged.get().isFinishing());
	}

	@Test
	public void uploadReplyWithoutCodeFailsTheTile() throws Exception {
		ShopInfoManageActivity info = openInfo("10004");
		info.findViewById(R.id.shop_info_photo_ll).performClick();
		ShopPhotoEditActivity edit = start(ShopPhotoEditActivity.class, nextStarted(info));
		RecyclerView grid = edit.findViewById(R.id.reward_recycler);
		// The shared server's port is kept so a plain HTTP server can stand in on it and the
		// normal one can be restarted there afterwards.
		int port = server.port();
		server.stop();
		// a server that stores the file but answers without its code
		String[] reply = {"{\"url\":[\"http://127.0.0.1/files/up1.jpg\"]}"};
		com.sun.net.httpserver.HttpServer other = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", port), 0);
		other.createContext("/", x -> {
			// The whole upload is read before answering.
			x.getRequestBody().readAllBytes();
			byte[] b = reply[0].getBytes("UTF-8");
			x.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		other.start();
		try {
			pick(edit, grid, 1, true);
			// A reply without the result code fails the tile, so retry shows.
			await(() -> shown(grid, 5, R.id.re_photo));
			grid.getChildAt(5).findViewById(R.id.delete_iv).performClick();
			// The failed tile is removed before the second try, so the next pick lands on tile 5
			// again.
			confirm();
			// then one whose url is no list
			reply[0] = "{\"rc\":0,\"url\":\"http://127.0.0.1/files/up1.jpg\"}";
			pick(edit, grid, 1, true);
			// A url given as a plain string instead of a list fails the tile the same way.
			await(() -> shown(grid, 5, R.id.re_photo));
		} finally {
			other.stop(0);
			server = ShopServer.start(port);
		}
	}

	@Test
	public void uploadCutByRecreationCanBeRetried() throws Exception {
		ShopInfoManageActivity info = openInfo("10004");
		info.findViewById(R.id.shop_info_photo_ll).performClick();
		ActivityController<ShopPhotoEditActivity> c = Robolectric.buildActivity(ShopPhotoEditActivity.class, nextStarted(info)).setup();
		RecyclerView grid = c.get().findViewById(R.id.reward_recycler);
		// While this monitor is held, the upload cannot finish.
		synchronized (ShopTestBase.api()) { // the server holds the upload back
			pick(c.get(), grid, 1, true);
			await(() -> showsPhoto(grid, 5, R.id.rate_circle));
			// The screen is recreated while the upload is still under way.
			c = recreate(c, ShopPhotoEditActivity.class);
		}
		RecyclerView again = c.get().findViewById(R.id.reward_recycler);
		// The recreated screen marks the unfinished upload as failed and offers retry.
		await(() -> shown(again, 5, R.id.re_photo));
		again.getChildAt(5).findViewById(R.id.re_photo).performClick();
		// Retry uploads the photo, shown by delete appearing and retry going away.
		await(() -> shown(again, 5, R.id.delete_iv) && !shown(again, 5, R.id.re_photo)); // uploaded
		assertFalse(shown(again, 5, R.id.re_photo));
	}
}
