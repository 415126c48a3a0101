package com.lorlenor.android.owner.ui.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.ui.order.OrderDetailInfoActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeWebViewTest extends AppTestSupport {
	/**
	 * A page on the loopback host; the token test shows that other hosts are treated differently.
	 */
	private static final String PAGE = "http://127.0.0.1/page.html";
	private BaseJsBridgeWebViewActivity act;
	private WebView wv;

	@Before
	public void open() {
		login("10001", "123456");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The "(token)" placeholder is swapped for the current token before loading, as the first
		// test checks.
		UIHelper.showJsBridgeWebViewActivity(from, PAGE + "?token=(token)");
		act = start(BaseJsBridgeWebViewActivity.class, nextStarted(from));
		wv = (WebView) act.findViewById(R.id.activity_web_wv);
	}

	private WebViewClient client() {
		return shadowOf(wv).getWebViewClient();
	}

	/**
	 * Finishing a load is what injects the bridge script, so a test calls this before sending any
	 * bridge messages.
	 */
	private void finishLoad(String url) {
		client().onPageStarted(wv, url, null);
		client().onPageFinished(wv, url);
	}

	/** The page calls the app: the bridge's return URL with the page's message queue. */
	private boolean page(String... messages) throws Exception {
		// Wraps the messages in a JSON array and URL-encodes it. URLEncoder writes spaces as "+",
		// which is replaced with "%20" so that spaces arrive as spaces.
		return client().shouldOverrideUrlLoading(wv, "yy://return/_fetchQueue/"
				+ URLEncoder.encode(new JSONArray("[" + String.join(",", messages) + "]").toString(), "UTF-8").replace("+", "%20"));
	}

	/** The message the app last handed to the page. */
	private JSONObject sent() throws Exception {
		// The app speaks to the page by loading one _handleMessageFromNative call whose argument
		// is a quoted JSON string.
		String u = shadowOf(wv).getLastLoadedUrl(), p = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";
		assertTrue(u, u.startsWith(p) && u.endsWith("');"));
		Matcher m = Pattern.compile("\\\\u([0-9a-f]{4})").matcher(u.substring(p.length(), u.length() - 3));
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			// quoteReplacement keeps a decoded "$" or backslash from being read as a group
			// reference.
			m.appendReplacement(b, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		return new JSONObject(m.appendTail(b).toString());
	}

	private static String call(String name, String data, String callbackId) throws Exception {
		// putOpt skips null values, so a call without data or callbackId has no such key at all.
		return new JSONObject().put("handlerName", name).putOpt("data", data).putOpt("callbackId", callbackId).toString();
	}

	private static String answer(JSONObject m, String data) throws Exception {
		// An answer refers back to the app's message by using that message's callbackId as its
		// responseId.
		return new JSONObject().put("responseId", m.getString("callbackId")).putOpt("responseData", data).toString();
	}

	/** WeChat is there to take text shares. */
	public static void installWeChat(Activity a) throws Exception {
		// Registers an activity under that package that accepts ACTION_SEND of text/plain, so a
		// share to it resolves.
		ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		IntentFilter f = new IntentFilter(Intent.ACTION_SEND);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataType("text/plain");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(wx);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(wx, f);
	}

	@Test
	public void openedPageLoadsShowsTitleAndErrorPanel() {
		String url = shadowOf(wv).getLastLoadedUrl();
		// The placeholder became the current token, and a version parameter follows.
		assertTrue(url, url.startsWith(PAGE + "?token=" + HTTPServer.getToken() + "&version="));
		assertEquals("加载中...", text(act, R.id.top_title));
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		// Progress reported by the chrome client drives the progress bar, which is hidden once the
		// page finishes.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(40, ((ProgressBar) act.findViewById(R.id.web_progressbar)).getProgress());
		finishLoad(url);
		assertTrue(shadowOf(wv).getLastLoadedUrl().contains("WebViewJavascriptBridge"));
		assertEquals(wv.getTitle(), text(act, R.id.top_title));
		assertEquals(View.GONE, act.findViewById(R.id.web_progressbar).getVisibility());
		// A load error hides the WebView and shows the empty panel; tapping the panel reloads the
		// same URL and hides the panel again.
		client().onReceivedError(wv, -2, "net::ERR", url);
		assertEquals(View.VISIBLE, act.findViewById(R.id.empty_panel).getVisibility());
		assertEquals(View.GONE, wv.getVisibility());
		act.findViewById(R.id.empty_panel).performClick();
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		assertEquals(View.GONE, act.findViewById(R.id.empty_panel).getVisibility());
	}

	@Test
	public void pageHandlersAnswerCallbacksNeverWithNull() throws Exception {
		finishLoad(PAGE);
		// The page's "queue has messages" URL is intercepted, and the app answers by asking the
		// page to hand over its queue.
		assertTrue(client().shouldOverrideUrlLoading(wv, "yy://__QUEUE_MESSAGE__/"));
		assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(wv).getLastLoadedUrl());
		page(call("getUserToken", null, "c1"));
		JSONObject r = sent();
		assertEquals("c1", r.getString("responseId"));
		// responseData is itself a JSON string, so it is parsed a second time.
		assertEquals(HTTPServer.getToken(), new JSONObject(r.getString("responseData")).getString("token"));
		// With Wi-Fi connected, the network-state handler answers with state "2".
		shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		page(call("callForNetworkState", "", "c2"));
		assertEquals("c2", sent().getString("responseId"));
		assertEquals("{\"state\":\"2\"}", sent().getString("responseData"));
		// Menu option "1" shows the share label in the title bar and answers with an empty string.
		page(call("setOptionMenu", "[\"1\"]", "c3"));
		assertEquals("", sent().getString("responseData"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.top_ll).getVisibility());
		assertEquals("分享", text(act, R.id.top_other));
		// With CALL_PHONE granted, the call request first shows a confirm dialog; after
		// confirming, the dial URI carries only the digits.
		shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		page(call("getPhoneCall", "{\"phoneNum\":\"400-123-4567\"}", null));
		android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tel:4001234567", nextStarted(act).getDataString());
		// Two messages in one queue: a call without a number and an unknown handler. Only the last
		// answer is visible here, and the unknown handler is still answered with an empty string
		// rather than null.
		page(call("getPhoneCall", null, "c4"), call("nosuch", null, "c5"));
		assertEquals("c5", sent().getString("responseId"));
		assertEquals("", sent().getString("responseData"));
	}

	@Test
	public void otherSitesPageGetsNoToken() throws Exception {
		finishLoad("http://other.example/page.html");
		page(call("getUserToken", null, "c1"));
		// For a page on another host, the token handler answers with an empty token.
		assertEquals("", new JSONObject(sent().getString("responseData")).getString("token"));
	}

	@Test
	public void appCallsReachPageAndAnswersComeBack() throws Exception {
		finishLoad(PAGE);
		// Once the page says it is its own page, back asks the page through returnBackHandler,
		// with no data, before doing anything else.
		page(call("thirdPartyPageNotify", "{\"isThirdPartyPage\":\"false\"}", null));
		act.onBackPressed();
		JSONObject m = sent();
		assertEquals("returnBackHandler", m.getString("handlerName"));
		assertFalse(m.has("data"));
		// "Not the first page" shows the back text and keeps the screen open; an answer without
		// data also keeps it open.
		page(answer(m, "{\"isFirstPage\":false}"));
		assertEquals(View.VISIBLE, act.findViewById(R.id.top_back_tv).getVisibility());
		act.onBackPressed();
		page(answer(sent(), null));
		assertFalse(act.isFinishing());

		// barNavBtn sets the title-bar button, and a tap sends barNavBtnHandler with the page's
		// triggerId.
		page(call("barNavBtn", "{\"triggerId\":\"t9\",\"title\":\"保存\",\"type\":\"0\"}", null));
		assertEquals("保存", text(act, R.id.top_other));
		act.findViewById(R.id.top_ll).performClick();
		assertEquals("barNavBtnHandler", sent().getString("handlerName"));
		assertEquals("t9", new JSONObject(sent().getString("data")).getString("triggerId"));

		// The modal's two buttons become negative and positive; the positive one is the second
		// button, so its value 1 is reported together with the modalId.
		page(call("modal", "{\"title\":\"确认\",\"text\":\"删除吗\",\"modalId\":\"m1\",\"buttons\":[{\"text\":\"取消\",\"value\":0},{\"text\":\"删除\",\"value\":1}]}", null));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除吗", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		m = sent();
		assertEquals("modalHandler", m.getString("handlerName"));
		assertEquals("{\"value\":1,\"modalId\":\"m1\"}", m.getString("data"));

		// openView starts a new bridge screen, with the version appended to the URL.
		page(call("openView", "{\"url\":\"http://127.0.0.1/next.html\"}", null));
		Intent next = nextStarted(act);
		assertEquals(BaseJsBridgeWebViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra(BaseJsBridgeWebViewActivity.EXTRA_URL_PATH).startsWith("http://127.0.0.1/next.html?version="));

		act.onBackPressed();
		// "First page" lets back finish the screen.
		page(answer(sent(), "{\"isFirstPage\":true}"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void urlInterceptionAndHistoryBack() {
		finishLoad(PAGE);
		// An app link is handled by the router, while a link on the same host stays in the
		// WebView.
		assertTrue(client().shouldOverrideUrlLoading(wv, "xmdd.owner://j?t=o&id=12"));
		Intent order = nextStarted(act);
		assertEquals(OrderDetailInfoActivity.class.getName(), order.getComponent().getClassName());
		assertFalse(client().shouldOverrideUrlLoading(wv, "http://127.0.0.1/other.html"));
		assertEquals(null, nextStarted(act));
		// With two history entries, the title-bar back goes back once inside the WebView and shows
		// the back text; the system back after that finishes the screen.
		shadowOf(wv).pushEntryToHistory(PAGE);
		shadowOf(wv).pushEntryToHistory("http://127.0.0.1/other.html");
		act.findViewById(R.id.top_back).performClick();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertEquals(View.VISIBLE, act.findViewById(R.id.top_back_tv).getVisibility());
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}

	@Test
	public void selectSingleImageUploadsThumbnailAndAnswersPage() throws Exception {
		finishLoad(PAGE);
		// The request asks for a 40 by 30 image uploaded to the stub server, and it is answered at
		// once with an empty string.
		page(call("selectSingleImage", "{\"imgId\":\"p1\",\"type\":\"license\",\"width\":40,\"height\":30,\"uploadUrl\":\""
				+ server.apiUrl() + "/fileupload\"}", "c1"));
		assertEquals("", sent().getString("responseData"));
		// Item 1 of the source chooser leads to ACTION_PICK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(act.getCacheDir(), "photo.jpg");
		// A 200 by 150 JPEG stands in for the picked photo.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(200, 150, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "jpg", photo);
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The page is told the image is coming before the upload, and singleImageBack arrives
		// after it.
		assertEquals("singleImageBefore", sent().getString("handlerName"));
		await(() -> "singleImageBack".equals(sent().optString("handlerName")));
		JSONObject back = new JSONObject(sent().getString("data"));
		assertEquals("p1", back.getString("imgId"));
		assertTrue(back.getString("imageCodeStr").startsWith("data:image/jpeg;base64,"));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(back.getString("imageUrl")).openConnection();
		assertEquals(200, c.getResponseCode());
		// substring(23) drops the 23-character "data:image/jpeg;base64," prefix; flag 0 is
		// Base64.DEFAULT. The 200-wide photo is scaled to the requested width of 40.
		byte[] thumb = android.util.Base64.decode(back.getString("imageCodeStr").substring(23), 0);
		assertEquals(40, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(thumb)).getWidth());
		// This time the upload URL points at a path the server lacks.
		page(call("selectSingleImage", "{\"imgId\":\"p2\",\"type\":\"license\",\"width\":40,\"height\":30,\"uploadUrl\":\""
				+ server.apiUrl() + "/nosuch\"}", null));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Also waits for "p2", because p1's answer stays the last message sent until this one
		// arrives.
		await(() -> "singleImageBack".equals(sent().optString("handlerName")) && sent().getString("data").contains("p2"));
		back = new JSONObject(sent().getString("data"));
		assertEquals("p2", back.getString("imgId"));
		// A failed upload still answers the page, but without an imageUrl.
		assertFalse(back.has("imageUrl"));
	}

	@Test
	public void pageShareParamsOpenShareDialogOfTheirTypes() throws Exception {
		installWeChat(act);
		finishLoad(PAGE);
		page(call("setOptionMenu", "[\"1\"]", null));
		act.findViewById(R.id.top_ll).performClick();
		JSONObject m = sent();
		assertEquals("getShareParamHandler", m.getString("handlerName"));
		// Buttons [1,4] give two share entries, the second being QQ friends; entry 0 sends to the
		// WeChat activity, with the link in the text.
		page(answer(m, "{\"buttons\":[1,4],\"title\":\"T\",\"desc\":\"D\",\"linkUrl\":\"http://127.0.0.1/s\"}"));
		android.support.v7.app.AlertDialog d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, d.getListView().getAdapter().getCount());
		assertEquals("QQ好友", d.getListView().getAdapter().getItem(1));
		d.getListView().performItemClick(null, 0, 0);
		Intent wx = nextStarted(act);
		assertEquals("com.tencent.mm", wx.getPackage());
		assertTrue(wx.getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1/s"));
		// callShareAction asks the page for share parameters again; without a buttons list the
		// dialog offers three entries.
		page(call("callShareAction", null, "c2"));
		m = sent();
		assertEquals("getShareParamHandler", m.getString("handlerName"));
		page(answer(m, "{\"title\":\"T\",\"desc\":\"D\",\"linkUrl\":\"http://127.0.0.1/s2\",\"imgUrl\":\"http://127.0.0.1:" + server.port() + "/files/share.png\"}"));
		d = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, d.getListView().getAdapter().getCount());
		d.getListView().performItemClick(null, 0, 0);
		System.gc(); // the picture loads while nothing but Picasso's weak reference may hold its target
		Intent[] wx2 = {null};
		await(() -> { // Picasso hands its results over after a delay of the (paused) clock
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return (wx2[0] = nextStarted(act)) != null;
		});
		assertTrue(wx2[0].getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1/s2"));
	}
}
