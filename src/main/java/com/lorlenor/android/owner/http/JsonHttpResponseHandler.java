/*
 * Base callback class whose methods do nothing until overridden. response parses the body on the
 * pool thread and returns a Runnable, which the request posts to the main thread and which calls
 * exactly one callback.
 */
package com.lorlenor.android.owner.http;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;

/**
 * JSON 应答回调 (主线程): 2xx 的 JSONObject -> onSuccess; HTTP 错误的 JSONObject/JSONArray -> 对应的 onFailure;
 * 其它内容、无法解析或网络错误 -> onFailure(int, Header[], String, Throwable)
 */
public class JsonHttpResponseHandler {

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	}

	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
	}

	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	}

	public void onFailure(int statusCode, Header[] headers, BaseSignRsp response, Throwable error) {
	}

	/**
	 * Covers the whole request body; onFileProgress covers only the file currently being sent.
	 */
	public void onProgress(int bytesWritten, int totalSize) {
	}

	public void onFileProgress(int bytesWritten, int totalSize) {
	}

	/**
	 * 在后台线程解析应答, 返回在主线程执行的回调
	 */
	Runnable response(final int statusCode, final Header[] headers, final String body, Throwable error) {
		Object json = null;
		final boolean ok = statusCode >= 200 && statusCode < 300;
		if (error == null) {
			try {
				// nextValue returns whatever JSON value comes first (object, array, string or
				// number); malformed text raises JSONException.
				json = new JSONTokener(body).nextValue();
			} catch (JSONException e) {
				error = e;
			}
			// For example, 200 with [1,2] becomes a JSONException failure carrying the body
			// string, while 500 with a JSON object keeps the object and adds IOException "HTTP
			// 500".
			if (error == null && !(ok && json instanceof JSONObject)) {
				error = ok ? new JSONException("Unexpected response: " + body) : new IOException("HTTP " + statusCode);
			}
		}
		final Object value = json;
		final Throwable throwable = error;
		return new Runnable() {
			@Override
			public void run() {
				// A network error leaves both value and body null, so it lands in the string
				// variant with a null string.
				if (ok && value instanceof JSONObject) {
					onSuccess(statusCode, headers, (JSONObject) value);
				} else if (!ok && value instanceof JSONObject) {
					onFailure(statusCode, headers, throwable, (JSONObject) value);
				} else if (!ok && value instanceof JSONArray) {
					onFailure(statusCode, headers, throwable, (JSONArray) value);
				} else {
					onFailure(statusCode, headers, body, throwable);
				}
			}
		};
	}
}
