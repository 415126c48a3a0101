/*
 * Every public method funnels into show with an application context, so a toast never keeps an
 * activity alive. One Handler bound to the main looper carries toasts requested from background
 * threads.
 */
package com.lorlenor.android.owner.ui.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorlenor.android.owner.XMDDApplication;

/**
 * Toasts on the application context. Empty text shows nothing; calls from other threads are posted
 * to the main thread.
 */
public class ToastHelper {

	private static final Handler mHandler = new Handler(Looper.getMainLooper());

	public static void showShort(String text) {
		show(XMDDApplication.getInstance(), text, Toast.LENGTH_SHORT);
	}

	public static void showLong(String text) {
		show(XMDDApplication.getInstance(), text, Toast.LENGTH_LONG);
	}

	/**
	 * The caller's context is swapped for its application context before use.
	 */
	public static void showShort(Context context, String text) {
		show(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
	}

	private static void show(final Context context, final String text, final int duration) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		// A Toast has to be made on a thread with a Looper. On the main thread it shows at once;
		// otherwise the same call is posted to the main thread, and the caller returns before the
		// toast appears.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}
}
