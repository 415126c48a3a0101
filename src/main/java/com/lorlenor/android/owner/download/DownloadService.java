/*
 * Downloads an APK over HTTP on a background thread, writes it to a temporary file, renames it to
 * its final name, checks an optional MD5 and then opens the system package installer on it.
 * Callers start and cancel work through actionStart and actionStop, which both go through
 * onStartCommand. The volatile mIsStart flag is shared between that method on the main thread and
 * the download thread: it blocks a second concurrent download and makes the running loop abort.
 * Progress goes from the download thread through mCurUpdate and mHandler to UPDATE broadcasts. A
 * STARTED broadcast opens each run, and a STOPPED broadcast carrying mIsSuccess closes it.
 */
package com.lorlenor.android.owner.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.http.MD5Utils;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.lorlenor.android.owner.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

	private static final String TAG = DownloadService.class.getSimpleName();

	public static final String DOWNLOAD_MODE = "download_mode";
	public static final String DOWNLOAD_VALUE = "download_value";
	public static final String DOWNLOAD_RESULT = "download_result";

	public static final String DOWNLOAD_INSTALL = "download_install";
	/**
	 * Extra keys for the source URL, the version (which names the files) and the expected MD5,
	 * read back in onHandleIntent.
	 */
	public static final String APK_DOWNLOAD_URL = "url";
	public static final String APK_DOWNLOAD_VERSION = "version";
	public static final String APK_DOWNLOAD_MD5 = "md5";

	/**
	 * Each read pulls at most 10 KiB, which bounds how often the cancel flag is checked.
	 */
	private static final int BUFFER_SIZE = 10 * 1024;
	/**
	 * Volatile because onStartCommand writes it on the main thread while the download loop reads
	 * it on its own thread.
	 */
	private volatile boolean mIsStart = false;
	/**
	 * Starts true and is cleared on any failure except a user cancel; onDestroy reports it in the
	 * STOPPED broadcast.
	 */
	private boolean mIsSuccess = true;

	private static final String ACTION_START = "startForResult";
	private static final String ACTION_STOP = "stop";
	static final int MSG_UPDATE = 1;
	/**
	 * Latest progress percentage, written by the download thread and read by mHandler when a
	 * message is delivered.
	 */
	int mCurUpdate;

	/**
	 * A null or empty md5 makes the download skip the checksum test.
	 */
	public static void actionStart(Context context, String url, String version, String md5) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(ACTION_START);
		intent.putExtra(APK_DOWNLOAD_URL, url);
		intent.putExtra(APK_DOWNLOAD_VERSION, version);
		intent.putExtra(APK_DOWNLOAD_MD5, md5);
		context.startService(intent);
	}

	/**
	 * Clearing mIsStart makes a running download throw on its next chunk; the service is stopped
	 * right away as well.
	 */
	public static void actionStop(Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		intent.setAction(ACTION_STOP);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// The system redelivers a sticky service with a null intent after a restart, so such calls
		// are ignored.
		if (intent == null || StringUtils.isEmpty(intent.getAction())) {
			return START_STICKY_COMPATIBILITY;
		}

		if (intent.getAction().equals(ACTION_STOP)) {
			mIsStart = false;
			stopSelf();
		} else if (intent.getAction().equals(ACTION_START)) {
			// Only one download runs per service instance; a repeat start request just shows a
			// toast.
			if (!mIsStart) {
				mIsStart = true;
				new Thread() {
					@Override
					public void run() {
						onHandleIntent(intent);
					}

				}.start();
			} else {
				ToastHelper.showShort("正在下载中");
			}
		}
		return START_STICKY;
	}

	/**
	 * Builds the file inside the directory from getDiskCacheDir("apk"). For example, version "2.1"
	 * gives a name ending "_2.1.tmp" while downloading and "_2.1.apk" after the rename.
	 */
	private static File getApkFile(String version, String suffix) {
		String path = XMDDApplication.getInstance().getDiskCacheDir("apk").getAbsolutePath();
		Log.d(TAG, "getApkFile: " + path + "/xmdd_owner_android_" + version + "." + suffix);
		return new File(path + "/xmdd_owner_android_" + version + "." + suffix);
	}

	public static File getApkFile(String version) {
		return getApkFile(version, "apk");
	}

	protected void onHandleIntent(Intent intent) {
		sendBroadcast(new Intent("com.lorlenor.o2o.xmdd.update.STARTED"));
		String urlStr = intent.getStringExtra(APK_DOWNLOAD_URL);
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			urlConnection.setConnectTimeout(10 * 1000);
			urlConnection.setReadTimeout(10 * 1000);
			urlConnection.setRequestProperty("Connection", "Keep-Alive");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			/*
			 * default is auto set Accept-Encoding in header. Gzip.
			 * setRequestProperty will forbid Gzip.
			 */
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			urlConnection.connect();

			// Returns -1 when the server sends no length; the progress formula then keeps progress
			// at 0.
			long bytetotal = urlConnection.getContentLength();
			long bytesum = 0;
			inputStream = urlConnection.getInputStream();
			File apkTempFile = getApkFile(intent.getStringExtra(APK_DOWNLOAD_VERSION), "tmp");
			// Removes a leftover temp file from an earlier attempt before new bytes are written.
			if (apkTempFile.exists()) {
				apkTempFile.delete();
			}
			fileOutputStream = new FileOutputStream(apkTempFile);

			byte[] buffer = new byte[BUFFER_SIZE];
			int byteread = 0;
			int oldProgress = 0;
			while ((byteread = inputStream.read(buffer)) != -1) {
				// Checked before the write, so the chunk read after a cancel is dropped; the catch
				// block matches this exact message.
				if (!mIsStart) {
					throw new Exception("取消下载");// 单独的异常信息，用于区分用户取消与其他下载失败
				}
				bytesum += byteread;
				fileOutputStream.write(buffer, 0, byteread);
				// Multiplies before dividing in long arithmetic: 5,000,000 of 10,000,000 bytes
				// gives 500,000,000 / 10,000,000 = 50.
				int progress = bytetotal > 0 ? (int) (bytesum * 100 / bytetotal) : 0;
				// Posts only when the whole percentage changes, so a download sends at most about
				// 100 updates.
				if (progress != oldProgress) {
					_updateProgress(progress);
				}
				oldProgress = progress;
			}
			File apkFile = getApkFile(intent.getStringExtra(APK_DOWNLOAD_VERSION), "apk");
			String md5 = intent.getStringExtra(APK_DOWNLOAD_MD5);
			Log.d(TAG, "md5: " + md5);
			// The MD5 is computed on the renamed file. If the rename fails, the download counts as
			// failed and the temp file is left in place.
			if (apkTempFile.renameTo(apkFile)) {
				if (StringUtils.isEmpty(md5)
						|| (!StringUtils.isEmpty(md5) && md5.equals(MD5Utils.getMd5ByFile(apkFile)))) {
					Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
					installAPKIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					installAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// These flags let the installer activity read the file URI it is handed.
					installAPKIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					installAPKIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivity(installAPKIntent);
				} else {
					// A checksum mismatch deletes the finished file and reports failure.
					mIsSuccess = false;
					apkFile.delete();
				}
			} else {
				mIsSuccess = false;
			}
		} catch (Exception e) {
			// A cancel leaves mIsSuccess untouched, so the STOPPED broadcast still reports true
			// after a plain user cancel.
			if ("取消下载".equals(e.getMessage())) {
				Log.e(TAG, "用户取消下载！" + e.toString());
				ToastHelper.showShort(getApplicationContext(), "取消下载！");
			} else {
				mIsSuccess = false;
				Log.e(TAG, "下载安装文件失败！" + e.toString());
				ToastHelper.showShort(getApplicationContext(), "下载失败！");
			}
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every outcome. It triggers onDestroy and, with it, the STOPPED broadcast.
			stopSelf();
		}
	}

	/**
	 * Called on the download thread. The value goes into a field, not into the message, so a
	 * message delivered late carries the newest percentage.
	 */
	private void _updateProgress(int val) {
		mCurUpdate = val;
		Message message = mHandler.obtainMessage(MSG_UPDATE);
		mHandler.sendMessage(message);
	}

	/**
	 * Created while the service is constructed on the main thread, so the UPDATE broadcasts are
	 * sent from the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
				Intent intent = new Intent("com.lorlenor.o2o.xmdd.update.UPDATE");
				intent.putExtra(DOWNLOAD_VALUE, mCurUpdate);
				sendBroadcast(intent);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent("com.lorlenor.o2o.xmdd.update.STOPPED");
		intent.putExtra(DOWNLOAD_RESULT, mIsSuccess);
		sendBroadcast(intent);

		// Drops progress messages still queued, so no UPDATE follows the STOPPED broadcast.
		mHandler.removeMessages(MSG_UPDATE);
	}

}
