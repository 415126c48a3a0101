/*
 * Tests the update flow that starts from home. Home offers the stub server's version 1.1.0, and
 * the positive button starts DownloadService while a DownloadProgressDialog fragment shows
 * progress. runService builds that service from the captured intent and waits until it stops
 * itself. A good download reaches 100% and starts the package installer, and on the next start the
 * existing file is offered for install. A file with the wrong digest is deleted, and a broken link
 * gives a toast and a retry offer. A gzip-encoding server still yields the raw bytes. An equal
 * version gives no offer, and a mandatory update hides "later" and closes the app on cancel.
 */
package com.lorlenor.android.owner.download;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.GZIPOutputStream;

import server.ShopServer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest extends AppTestSupport {
	/**
	 * Set before each test, ahead of the login.
	 */
	private Application app;

	@Before
	public void loggedIn() {
		app = RuntimeEnvironment.getApplication();
		login("10001", "123456");
	}

	/** Waits for a showing AlertDialog whose positive button reads text. */
	private static AlertDialog awaitAlert(String text) {
		AlertDialog[] d = {null};
		await(() -> {
			for (Dialog l : ShadowDialog.getShownDialogs())
				if (l.isShowing() && l instanceof AlertDialog && text.contentEquals(((AlertDialog) l).getButton(-1).getText())) d[0] = (AlertDialog) l;
			return d[0] != null;
		});
		return d[0];
	}

	/** Runs the download service until its thread stops it. */
	private ServiceController<DownloadService> runService(Intent start) {
		// Calls create and then onStartCommand with flags 0 and start id 1; the download runs off
		// the main thread, so the test polls for stopSelf.
		ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		await(() -> shadowOf(c.get()).isStoppedBySelf());
		return c;
	}

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// The dialog posts the click on to its listener, so the looper is run before the effect is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static DownloadProgressDialog progress(XMDDHome home) {
		// The progress dialog is a fragment, so it is looked up among home's fragments; null if it
		// is not attached.
		for (Object f : home.getSupportFragmentManager().getFragments()) if (f instanceof DownloadProgressDialog) return (DownloadProgressDialog) f;
		return null;
	}

	private static void assertInstall(Intent i, File apk) {
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The installer receives a file URI of the saved package together with the package MIME
		// type.
		assertEquals(Uri.fromFile(apk), i.getData());
	}

	@Test
	public void startOffersUpdateThatDownloadsChecksAndInstalls() {
		XMDDHome home = start(XMDDHome.class, new Intent());
		AlertDialog offer = awaitAlert("立即升级");
		assertEquals("稍后再说", offer.getButton(BUTTON_NEGATIVE).getText().toString());
		press(offer, BUTTON_POSITIVE);
		DownloadProgressDialog progress = progress(home);
		File apk = DownloadService.getApkFile("1.1.0");
		// Runs the service with the exact intent that the positive button queued.
		ServiceController<DownloadService> c = runService(shadowOf(app).getNextStartedService());
		await(() -> text(progress.getDialog().getWindow().getDecorView(), R.id.progress_tv).equals("已下载 100%"));
		assertInstall(shadowOf(app).getNextStartedActivity(), apk);
		// Destroying the service and running the looper detaches the progress dialog and
		// unregisters its ACTION_UPDATE receiver; home stays open.
		c.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isAdded());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadProgressDialog.ACTION_UPDATE)).isEmpty());
		assertFalse(home.isFinishing());
		// next start: the file is there, so it offers to install it
		home = start(XMDDHome.class, new Intent());
		// On this start the file already exists, so the offer is to install it and no download
		// service starts.
		press(awaitAlert("现在安装"), BUTTON_POSITIVE);
		assertInstall(nextStarted(home), apk);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void badFileIsNotInstalledAndFailuresOfferRetry() {
		XMDDHome home = start(XMDDHome.class, new Intent());
		press(awaitAlert("立即升级"), BUTTON_POSITIVE);
		Intent start = shadowOf(app).getNextStartedService();
		// the file arrives but its MD5 is not the one announced
		runService(new Intent(start).putExtra("md5", "00000000000000000000000000000000")).destroy();
		File apk = DownloadService.getApkFile("1.1.0");
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		press(awaitAlert("重试"), BUTTON_POSITIVE);
		Intent again = shadowOf(app).getNextStartedService();
		// The retry reuses the announced URL.
		assertEquals(start.getStringExtra("url"), again.getStringExtra("url"));
		// the link is broken
		runService(new Intent(again).putExtra("url", again.getStringExtra("url") + "-missing")).destroy();
		awaitToast("下载失败！");
		// Declining the retry leaves home open and no file behind.
		press(awaitAlert("重试"), BUTTON_NEGATIVE);
		assertFalse(apk.exists());
		assertFalse(home.isFinishing());
	}

	@Test
	public void packageFromAServerThatCompressesIsSavedAsSent() throws Exception {
		// Five thousand NUL characters, each replaced by "package ", give 40,000 bytes that
		// compress well.
		byte[] apk = new String(new char[5000]).replace("\0", "package ").getBytes(UTF_8);
		// Port 0 asks the system for any free port on the loopback address.
		HttpServer gz = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gz.createContext("/a.apk", x -> {
			String accept = x.getRequestHeaders().getFirst("Accept-Encoding");
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// Compresses only when the client's Accept-Encoding names gzip. Either way, the saved
			// file below must equal the uncompressed bytes.
			try (OutputStream out = accept != null && accept.contains("gzip") ? new GZIPOutputStream(body) : body) {
				out.write(apk);
			}
			if (accept != null && accept.contains("gzip")) x.getResponseHeaders().set("Content-Encoding", "gzip");
			// The length sent is the size of the body after any compression.
			x.sendResponseHeaders(200, body.size());
			x.getResponseBody().write(body.toByteArray());
			x.close();
		});
		gz.start();
		try {
			// Starts the service directly with an action, version and URL, bypassing the dialogs.
			runService(new Intent(app, DownloadService.class).setAction("startForResult").putExtra("version", "9.9.9")
					.putExtra("url", "http://127.0.0.1:" + gz.getAddress().getPort() + "/a.apk")).destroy();
			assertArrayEquals(apk, Files.readAllBytes(DownloadService.getApkFile("9.9.9").toPath()));
		} finally {
			// Stops the server with no delay for open exchanges.
			gz.stop(0);
		}
	}

	@Test
	public void sameVersionOffersNothingAndMandatoryCannotBeDeferred() throws Exception {
		// The installed version now equals the announced 1.1.0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
		start(XMDDHome.class, new Intent());
		// Waits 1.5 s of wall-clock time and then requires that no AlertDialog appeared.
		long end = System.currentTimeMillis() + 1500;
		await(() -> System.currentTimeMillis() > end);
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof AlertDialog);

		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
		int port = server.port();
		Path data = Files.createTempFile("data", ".json");
		// Copies the stub data with the mandatory flag set to 1, and restarts the server on the
		// same port so the app's API address still works.
		Files.write(data, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8)
				.replace("\"mandatory\": 0", "\"mandatory\": 1").getBytes(UTF_8));
		server.stop();
		server = ShopServer.start(port, data.toString());
		try {
			login("10001", "123456");
			XMDDHome home = start(XMDDHome.class, new Intent());
			AlertDialog offer = awaitAlert("立即升级");
			// A mandatory update hides the "later" button.
			assertFalse(offer.getButton(BUTTON_NEGATIVE).isShown());
			press(offer, BUTTON_POSITIVE);
			// Takes the download intent off the queue, so the next read returns what the cancel
			// started.
			shadowOf(app).getNextStartedService();
			// cancelling a mandatory download stops it and leaves the app
			press((AlertDialog) progress(home).getDialog(), BUTTON_NEGATIVE);
			assertEquals("stop", shadowOf(app).getNextStartedService().getAction());
			assertTrue(home.isFinishing());
		} finally {
			// Puts back a server with the default data on the same port for the tests that follow.
			server.stop();
			server = ShopServer.start(port);
			Files.delete(data);
		}
	}
}
