/*
 * Tests the cooperation page: the QR code it draws, the three share choices, and the button that
 * opens the upload web page with a token. A second test stops the server to trigger the share-data
 * error, then serves data with an empty QR code address to trigger the code-generation error. It
 * replaces the shared test server, and the after-test hook puts back a normal server on the same
 * port.
 */
package com.lorlenor.android.owner.ui.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseJsBridgeWebViewActivity;
import com.lorlenor.android.owner.ui.base.JsBridgeWebViewTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import server.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopOrderTest extends AppTestSupport {
	/**
	 * Set only by a test that stops the shared server; zero means there is nothing to restore.
	 */
	private int replacedPort;

	@After
	public void restoreServer() {
		if (replacedPort > 0) {
			// Stops whatever server runs on the port, including the one started with altered data,
			// and starts a normal one in its place.
			server.stop();
			server = ShopServer.start(replacedPort);
		}
	}

	private static Intent share(ShopOrderActivity a, int item) {
		// Tapping the top bar opens the share chooser, which always lists three choices.
		a.findViewById(R.id.top_ll).performClick();
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, item, item);
		// Returns the intent the choice started, or null when it started nothing.
		return nextStarted(a);
	}

	@Test
	public void cooperationPageShowsQrCodeSharesAndOpensWebPage() throws Exception {
		login("10001", "123456");
		ShopOrderActivity a = start(ShopOrderActivity.class, new Intent());
		ImageView qr = (ImageView) a.findViewById(R.id.shop_order_qr_code);
		await(() -> qr.getDrawable() != null);
		Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// The pixels are copied row by row into one array, the form RGBLuminanceSource takes.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The expected address is built from the running server's port, because the test server
		// serves the page itself.
		String files = "http://127.0.0.1:" + server.port() + "/files/coop.html";
		// read as the exact image it is: finding the code as a camera would fails for a few ports' contents
		assertEquals(files + "?shop=10001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
				java.util.Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());

		// A share target is made installed first so the first two choices can start it.
		JsBridgeWebViewTest.installWeChat(a);
		// The first two choices both start the same package, and the first carries text that names
		// the shop.
		Intent friend = share(a, 0), moments = share(a, 1);
		assertEquals("com.tencent.mm", friend.getPackage());
		assertTrue(friend.getStringExtra(Intent.EXTRA_TEXT).contains("星光汽车美容中心"));
		assertEquals("com.tencent.mm", moments.getPackage());
		// The third choice starts nothing and shows the share-failure toast.
		assertEquals(null, share(a, 2));
		awaitToast("分享失败");

		a.findViewById(R.id.shop_order_upload_btn).performClick();
		Intent web = nextStarted(a);
		assertEquals(BaseJsBridgeWebViewActivity.class.getName(), web.getComponent().getClassName());
		String url = web.getStringExtra(BaseJsBridgeWebViewActivity.EXTRA_URL_PATH);
		// The upload address is the same file, with the session token and a version added as query
		// parameters.
		assertTrue(url, url.startsWith(files + "?token=" + HTTPServer.getToken() + "&version="));
		BaseJsBridgeWebViewActivity page = start(BaseJsBridgeWebViewActivity.class, web);
		// The web screen must load exactly the address it was given.
		assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.activity_web_wv)).getLastLoadedUrl());
	}

	@Test
	public void noShareInfoAndEmptyQrCodeShowErrors() throws Exception {
		// The port is kept before stopping, so the hook can restart a server there.
		replacedPort = server.port();
		server.stop();
		ShopOrderActivity a = start(ShopOrderActivity.class, new Intent());
		// The screen's loading dialog must close even though the request failed.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// With no share data loaded, opening the share chooser only shows the data-error toast.
		a.findViewById(R.id.top_ll).performClick();
		assertEquals("数据出现异常", ShadowToast.getTextOfLatestToast());

		File data = File.createTempFile("data", ".json");
		data.deleteOnExit();
		String json = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
		// Only the QR code address in a temporary copy of the stub data is blanked; everything
		// else stays as served normally.
		Files.write(data.toPath(), json.replace("\"qrcodeurl\": \"/files/coop.html?shop=10001\"", "\"qrcodeurl\": \"\"").getBytes(StandardCharsets.UTF_8));
		server = ShopServer.start(replacedPort, data.getPath());
		// The new server knows no session, so the test logs in again.
		login("10001", "123456");
		start(ShopOrderActivity.class, new Intent());
		// An empty address cannot be drawn as a code, so the error toast appears.
		awaitToast("生成二维码失败");
	}
}
