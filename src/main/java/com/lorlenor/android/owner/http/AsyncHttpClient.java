/*
 * Runs HTTP requests on a cached thread pool and groups their handles by Context, so a screen can
 * cancel its own calls. postSign first records reqID→apiId in the shared HTTPServerIDRsp map,
 * which JsonSignRspHandler later reads to pick the response class. It then wraps the params in an
 * id/params envelope and, when signing, adds the token and an MD5 sign. post sends multipart
 * requests with no context, so cancelRequests cannot reach them.
 */
package com.lorlenor.android.owner.http;

import android.content.Context;

import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.httpserver.HTTPServerIDRsp;

import net.minidev.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步 HTTP 客户端: 请求在后台线程池执行, 按 Context 记录以便取消
 */
public class AsyncHttpClient {

	private final ExecutorService mThreadPool = Executors.newCachedThreadPool();
	private final Map<Context, List<RequestHandle>> mRequestMap = new HashMap<Context, List<RequestHandle>>();

	public RequestHandle postSign(Context context, String url, int apiId, JSONObject params, boolean needSign, JsonSignRspHandler responseHandler) {
		int reqID = HTTPServer.getReqID();
		HTTPServerIDRsp ids = HTTPServerIDRsp.getInstance();
		// The response handler locks the same instance when it reads and removes the id, so both
		// sides synchronize on one object.
		synchronized (ids) {
			ids.put(reqID, apiId);
		}
		JSONObject json = new JSONObject();
		json.put("id", reqID);
		json.put("params", params);
		if (needSign) {
			String token = HTTPServer.getToken();
			json.put("token", token);
			// The sign is the MD5 of the token, the request id and HTTPServer's key concatenated
			// in that order.
			json.put("sign", MD5Utils.MD5(token + reqID + HTTPServer.getSKey()));
		}
		AsyncHttpSignRequest request = new AsyncHttpSignRequest(url, reqID, json.toJSONString(), responseHandler);
		return send(context, request, new Handle(request));
	}

	public RequestHandle post(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
		AsyncHttpRequest request = new AsyncHttpRequest(url, params, responseHandler);
		return send(null, request, new Handle(request));
	}

	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		List<RequestHandle> handles;
		synchronized (mRequestMap) {
			// The list is taken out under the lock and cancelled outside it; later requests for
			// this context start a fresh list.
			handles = mRequestMap.remove(context);
		}
		if (handles != null) {
			for (RequestHandle handle : handles) {
				handle.cancel(mayInterruptIfRunning);
			}
		}
	}

	private RequestHandle send(Context context, AsyncHttpRequest request, RequestHandle handle) {
		if (context != null) {
			synchronized (mRequestMap) {
				List<RequestHandle> handles = mRequestMap.get(context);
				if (handles == null) {
					handles = new ArrayList<RequestHandle>();
					mRequestMap.put(context, handles);
				}
				// Before adding, drops handles whose shouldBeGarbageCollected returns true, so a
				// long-lived context's list does not keep growing.
				for (Iterator<RequestHandle> it = handles.iterator(); it.hasNext(); ) {
					if (it.next().shouldBeGarbageCollected()) {
						it.remove();
					}
				}
				handles.add(handle);
			}
		}
		// The handle is registered before the task is queued, so a cancel right after send still
		// finds it.
		mThreadPool.execute(request);
		return handle;
	}

	/**
	 * 取消时先在调用线程上标记请求, 之后不会再有回调
	 */
	private static class Handle extends RequestHandle {
		private final AsyncHttpRequest mRequest;

		Handle(AsyncHttpRequest request) {
			super(request);
			mRequest = request;
		}

		Handle(AsyncHttpSignRequest request) {
			super(request);
			mRequest = request;
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			// The flag is set before delegating, so AsyncHttpRequest.post skips any later callback
			// whatever the base handle's cancel does.
			mRequest.cancelled = true;
			return super.cancel(mayInterruptIfRunning);
		}
	}
}
