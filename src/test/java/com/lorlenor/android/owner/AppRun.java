/*
 * Drives the app from launch through login into the first screen after it under Robolectric, and
 * saves a PNG of each view. run starts XMDDLaunch and opens the login screen that it starts. It
 * fills in the account and password, falling back to 10001 and 123456 when the properties are
 * absent, and clicks login. It then starts whatever screen the login leads to and draws it once
 * per tab. draw renders the window at a fixed 720x1280.
 */
package com.lorlenor.android.owner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorlenor.android.owner.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host: XMDDLaunch and XMDDApplication under Robolectric, against the server
 * that -Dshop.api.url names; logs in (-Daccount, -Dpassword) and draws each screen to target/run.
 * Not part of the test suite: started with -Dtest=AppRun (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	private static void draw(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		// The decor view is measured and laid out by hand at a fixed size so it has bounds to draw
		// into and every PNG is 720x1280.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/run/" + name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream s = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
		}
		System.out.println("screen: " + out);
	}

	@Test
	public void run() throws Exception {
		XMDDLaunch launch = AppTestSupport.start(XMDDLaunch.class, new Intent());
		// Lets one second of main-looper time pass so the launch screen's delayed work starts the
		// login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		LoginActivity login = AppTestSupport.start(LoginActivity.class, AppTestSupport.nextStarted(launch));
		((EditText) login.findViewById(R.id.login_user_et)).setText(System.getProperty("account", "10001"));
		((EditText) login.findViewById(R.id.login_pwd_et)).setText(System.getProperty("password", "123456"));
		draw(login, "login");
		login.findViewById(R.id.login_tv).performClick();
		Intent[] next = {null};
		// The one-element array lets the lambda hand the intent back. await polls until login
		// starts another screen, which needs the server's reply.
		AppTestSupport.await(() -> (next[0] = AppTestSupport.nextStarted(login)) != null);
		// The class comes from the intent itself, so the run follows whichever screen login opens.
		Activity shown = AppTestSupport.start(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) shown.findViewById(R.id.view_paper);
		// Four passes when the screen has a pager (view_paper), one otherwise; the two-second idle
		// lets each tab load its data before it is drawn.
		for (int tab = 0; tab < (pager == null ? 1 : 4); tab++) {
			if (pager != null) {
				pager.setCurrentItem(tab);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			draw(shown, shown.getClass().getSimpleName() + "-" + tab);
		}
	}
}
