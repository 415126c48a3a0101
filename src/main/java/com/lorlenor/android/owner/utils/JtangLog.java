package com.lorlenor.android.owner.utils;

import android.content.Context;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App log. Log.d/i/e go to logcat while logging is on (the default) and, once init has set the folder
 * and logging to files is on, also to one file a day in that folder.
 */
public class JtangLog {

	public static class Log {

		private static final Log mInstance = new Log();

		private boolean mIsLog = true;
		private boolean mIsLogToSdcard = false;
		private File mDir;
		private String mFileName;
		private BufferedWriter mWriter;

		public static Log getInstanceLog() {
			return mInstance;
		}

		public static void d(String tag, String msg) {
			mInstance.print(android.util.Log.DEBUG, "D", tag, msg);
		}

		public static void i(String tag, String msg) {
			mInstance.print(android.util.Log.INFO, "I", tag, msg);
		}

		public static void e(String tag, String msg) {
			mInstance.print(android.util.Log.ERROR, "E", tag, msg);
		}

		/** The folder is log/ under the external files folder, or under the internal one without external storage. */
		public synchronized void init(Context context) {
			File base = context.getExternalFilesDir(null);
			mDir = new File(base != null ? base : context.getFilesDir(), "log");
			mDir.mkdirs();
		}

		public void setIsLog(boolean isLog) {
			mIsLog = isLog;
		}

		public void setIsLogToSdcard(boolean isLogToSdcard) {
			mIsLogToSdcard = isLogToSdcard;
		}

		public synchronized void flushWriterBuffers() {
			try {
				if (mWriter != null) {
					mWriter.flush();
				}
			} catch (IOException ignored) {
			}
		}

		/** Name (not path) of the newest file in the log folder, "" when there is none. */
		public synchronized String getLatestLogFileName() {
			File[] files = mDir == null ? null : mDir.listFiles();
			File latest = null;
			if (files != null) {
				for (File f : files) {
					if (f.isFile() && (latest == null || f.lastModified() >= latest.lastModified())) {
						latest = f;
					}
				}
			}
			return latest == null ? "" : latest.getName();
		}

		public String getLogDirectoryPath() {
			return mDir == null ? "" : mDir.getAbsolutePath();
		}

		private synchronized void print(int priority, String level, String tag, String msg) {
			msg = String.valueOf(msg);
			if (mIsLog) {
				android.util.Log.println(priority, tag, msg);
			}
			if (!mIsLogToSdcard || mDir == null) {
				return;
			}
			Date now = new Date();
			String name = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log";
			try {
				if (mWriter == null || !name.equals(mFileName)) {
					if (mWriter != null) {
						mWriter.close();
					}
					mFileName = name;
					mWriter = new BufferedWriter(new FileWriter(new File(mDir, name), true));
				}
				mWriter.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + "/" + tag + ": " + msg);
				mWriter.newLine();
			} catch (IOException e) {
				mWriter = null;
			}
		}
	}
}
