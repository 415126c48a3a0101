/*
 * Drives the shake-to-upload debug log path end to end on a shadow sensor manager. The test
 * registers an accelerometer, starts a ShakeDetector on it, and registers the application's
 * UpLoadLogReceiver for the local broadcast action. It then feeds bursts of synthetic shakes and
 * confirms each upload dialog. The first upload runs before logging to storage is on and must end
 * in the error toast. After logging is enabled and one line is written, the success toast carries
 * JSON whose first "url" names a file for shop 10001, and the file fetched from that URL must hold
 * the line.
 */
package com.lorlenor.android.owner;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.lorlenor.android.owner.ui.shop.ShopFeedbackActivity;
import com.lorlenor.android.owner.ui.widget.ShakeDetector;
import com.lorlenor.android.owner.utils.JtangLog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DebugLogUploadTest extends AppTestSupport {
	private SensorManager sensors;
	/**
	 * Sensor clock in nanoseconds, kept across shake() calls so every burst and pause comes later
	 * than the one before.
	 */
	private long time = 10_000_000_000L;

	/** Four strong jolts within half a second, then a pause; answers the dialog that asks to upload. */
	private AlertDialog shake() {
		for (int i = 0; i < 4; i++) {
			// Four readings of 20 on the x axis, 50 ms apart: from a start of 10 s they land at
			// +50, +100, +150 and +200 ms.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
					.setValues(new float[]{20, 0, 0}).setTimestamp(time += 50_000_000L).build());
		}
		// The 5 s jump means the next burst is not counted together with this one.
		time += 5_000_000_000L;
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	@Test
	public void shakeAsksThenUploadsNewestLog() throws Exception {
		login("10001", "123456");
		XMDDApplication app = (XMDDApplication) RuntimeEnvironment.getApplication();
		JtangLog.Log log = JtangLog.Log.getInstanceLog();
		log.init(app);
		sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		assertTrue(new ShakeDetector(app).start(sensors));
		LocalBroadcastManager.getInstance(app).registerReceiver(app.new UpLoadLogReceiver(), new IntentFilter("com.lorlenor.o2o.uploadlogreceiver"));
		start(ShopFeedbackActivity.class, new Intent());
		try {
			shake().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			awaitToast("获取日志错误！");

			// The finally block turns this off again, even when an assertion fails partway.
			log.setIsLogToSdcard(true);
			JtangLog.Log.d("DebugLogUploadTest", "shop owner log line");
			shake().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("成功："));
			// substring(3) drops the three-character success prefix checked above, so only the
			// JSON text is parsed.
			String url = new JSONObject(ShadowToast.getTextOfLatestToast().substring(3)).getJSONArray("url").getString(0);
			assertTrue(url, url.endsWith("xmdd_owner.and-1.0.0.1-10001.txt"));
			try (InputStream in = new URL(url).openStream()) {
				// The "\\A" delimiter makes Scanner return the whole stream as a single token.
				assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("D/DebugLogUploadTest: shop owner log line"));
			}
		} finally {
			log.setIsLogToSdcard(false);
		}
	}
}
