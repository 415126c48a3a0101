/*
 * Sends a prebuilt JSON string instead of multipart form data and routes the reply, with its
 * request id, to JsonSignRspHandler. Running, cancelling and main-thread posting all come from the
 * base class.
 */
package com.lorlenor.android.owner.http;

import org.apache.http.Header;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 签名请求: POST JSON {"id":reqID,"params":{...}[,"token","sign"]}, 应答交给 JsonSignRspHandler
 */
public class AsyncHttpSignRequest extends AsyncHttpRequest {

	private final int reqID;
	private final String json;

	public AsyncHttpSignRequest(String url, int reqID, String json, JsonSignRspHandler handler) {
		// The null params are never read, because write below replaces the multipart writer.
		super(url, null, handler);
		this.reqID = reqID;
		this.json = json;
	}

	@Override
	protected void write(HttpURLConnection c) throws IOException {
		byte[] bytes = json.getBytes("UTF-8");
		c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		c.setFixedLengthStreamingMode(bytes.length);
		OutputStream out = c.getOutputStream();
		out.write(bytes);
		out.close();
	}

	@Override
	protected Runnable response(int status, Header[] headers, String body, Throwable error) {
		// The request id lets the handler look up which API this reply belongs to.
		return ((JsonSignRspHandler) handler).signResponse(reqID, status, headers, body, error);
	}
}
