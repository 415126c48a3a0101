/*
 * Performs one POST on a pool thread. run opens the connection, lets write send the body
 * (multipart form parts here, overridden for JSON), gathers headers and body text, then passes
 * status, headers, body or error to response. The Runnable that response returns is posted to the
 * main looper. Every main-thread post goes through post, which drops the callback if cancelled is
 * set by then, so no success, failure or progress callback runs after cancel. cancel can also
 * disconnect a live connection, which surfaces in run as an exception.
 */
package com.lorlenor.android.owner.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 在后台线程执行一次 POST (multipart/form-data), 回调在主线程; 取消后不再回调
 */
public class AsyncHttpRequest implements Runnable {

	private static final String BOUNDARY = "----AsyncHttpFormBoundary9c3Xk2Qp";

	private final String url;
	private final RequestParams params;
	protected final JsonHttpResponseHandler handler;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever pool thread ran the
	 * request.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Package-private so AsyncHttpClient's handle can set it, and volatile so the pool and main
	 * threads see the change.
	 */
	volatile boolean cancelled = false;
	private volatile boolean done = false;
	/**
	 * Published so that cancel, called from another thread, can disconnect it mid-transfer.
	 */
	private volatile HttpURLConnection connection;

	public AsyncHttpRequest(String url, RequestParams params, JsonHttpResponseHandler handler) {
		this.url = url;
		this.params = params;
		this.handler = handler;
	}

	@Override
	public void run() {
		int status = 0;
		Header[] headers = null;
		String body = null;
		Throwable error = null;
		try {
			// A request cancelled before it starts skips the network, but its error still goes to
			// post, which then drops it.
			if (cancelled) {
				throw new InterruptedIOException("cancelled");
			}
			HttpURLConnection c = connection = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts in milliseconds: 10 s to connect and 30 s per read.
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			write(c);
			status = c.getResponseCode();
			List<Header> list = new ArrayList<Header>();
			// Skips the null key, which HttpURLConnection uses for the status line; each value of
			// a multi-valued header becomes its own Header.
			for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
				if (e.getKey() != null) {
					for (String v : e.getValue()) {
						list.add(new BasicHeader(e.getKey(), v));
					}
				}
			}
			headers = list.toArray(new Header[list.size()]);
			// Status 400 and up reads the error stream, which may be null; the body is then an
			// empty string.
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) {
					out.write(buf, 0, n);
				}
				in.close();
			}
			body = out.toString("UTF-8");
		} catch (Exception e) {
			error = e;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		// The response is built on this thread even after a cancel; post decides on the main
		// thread whether it runs.
		post(response(status, headers, body, error));
		// Set once the final callback is posted, which may be before that callback has run.
		done = true;
	}

	protected Runnable response(int status, Header[] headers, String body, Throwable error) {
		return handler.response(status, headers, body, error);
	}

	protected void write(HttpURLConnection c) throws IOException {
		List<Object> parts = new ArrayList<Object>();
		// All parts are collected first so the exact total is known for fixed-length streaming
		// before any byte is sent.
		for (Map.Entry<String, String> e : params.strings.entrySet()) {
			parts.add((head(e.getKey(), null, "text/plain; charset=UTF-8") + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, RequestParams.FilePart> e : params.files.entrySet()) {
			RequestParams.FilePart f = e.getValue();
			parts.add(head(e.getKey(), f.fileName, f.contentType).getBytes("UTF-8"));
			parts.add(f.file);
			parts.add("\r\n".getBytes("UTF-8"));
		}
		parts.add(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		long total = 0;
		for (Object p : parts) {
			// For example, a 120-byte field part, a 160-byte file head, a 5000-byte file and its
			// 2-byte CRLF add up to 5282 bytes, plus the closing boundary line.
			total += p instanceof File ? ((File) p).length() : ((byte[]) p).length;
		}
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Fixed-length mode sends that Content-Length and streams the body without buffering all
		// of it.
		c.setFixedLengthStreamingMode(total);
		OutputStream out = c.getOutputStream();
		long written = 0;
		for (Object p : parts) {
			if (p instanceof byte[]) {
				out.write((byte[]) p);
				written += ((byte[]) p).length;
				// A file count of -1 means only overall progress is reported for byte parts.
				progress(written, total, -1, 0);
				continue;
			}
			File file = (File) p;
			long fileWritten = 0;
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) {
					out.write(buf, 0, n);
					written += n;
					fileWritten += n;
					// Reports once per 8192-byte chunk; a 20000-byte file reports 8192, 16384 and
					// 20000.
					progress(written, total, fileWritten, file.length());
				}
			} finally {
				in.close();
			}
		}
		out.close();
	}

	private static String head(String name, String fileName, String contentType) {
		return "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
				+ (fileName == null ? "" : "; filename=\"" + fileName + "\"") + "\r\nContent-Type: " + contentType + "\r\n\r\n";
	}

	private void progress(final long written, final long total, final long fileWritten, final long fileTotal) {
		post(new Runnable() {
			@Override
			public void run() {
				handler.onProgress((int) written, (int) total);
				if (fileWritten >= 0) {
					handler.onFileProgress((int) fileWritten, (int) fileTotal);
				}
			}
		});
	}

	private void post(final Runnable r) {
		main.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the callback runs, not when it is posted, so a cancel in between
				// still suppresses it.
				if (!cancelled) {
					r.run();
				}
			}
		});
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		HttpURLConnection c = connection;
		if (mayInterruptIfRunning && c != null) {
			c.disconnect();
		}
		// Returns true whether or not the request had already finished.
		return true;
	}

	public boolean isDone() {
		return done;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
