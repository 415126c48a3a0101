/*
 * Turns signed-API replies into typed responses. signResponse runs on the pool thread: it takes
 * and removes the apiId stored for the request id, rejects any status other than 200, parses the
 * JSON object, reads rc and builds the Rsp class for that apiId. It then returns a main-thread
 * Runnable that calls onSignSuccess or onSignFailure.
 */
package com.lorlenor.android.owner.http;

import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.httprsp.*;
import com.lorlenor.android.owner.httpserver.HTTPServerIDRsp;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;

/**
 * 签名请求回调 (主线程): 解析成功 (含业务错误) -> onSignSuccess, 应答为 apiId 对应的 Rsp 类;
 * 网络错误、非 200、无法解析 -> onSignFailure. rc -2001..-2005 先发强制退出广播
 */
public class JsonSignRspHandler extends JsonHttpResponseHandler {

	public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
	}

	public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
	}

	Runnable signResponse(int reqID, final int statusCode, final Header[] headers, String body, Throwable error) {
		int apiId;
		HTTPServerIDRsp ids = HTTPServerIDRsp.getInstance();
		synchronized (ids) {
			// The entry is removed once read; the lock matches the one taken in
			// AsyncHttpClient.postSign.
			apiId = ids.get(reqID);
			ids.remove(reqID);
		}
		if (error == null && statusCode != 200) {
			error = new IOException("HTTP " + statusCode);
		}
		int rc = 0;
		BaseSignRsp rsp = null;
		if (error == null) {
			try {
				// A body that is valid JSON but not an object fails this cast, and the catch turns
				// that into a failure like any parse error.
				JSONObject json = (JSONObject) new JSONTokener(body).nextValue();
				// A missing rc reads as 0.
				rc = json.optInt("rc");
				rsp = newRsp(apiId, json);
			} catch (Exception e) {
				error = e;
			}
		}
		// For example, rc -2003 broadcasts "-2003" before the callback, while rc -2006 or 0
		// broadcasts nothing. Failed parses keep rc at 0.
		final boolean forceOut = rc <= -2001 && rc >= -2005;
		final String code = String.valueOf(rc);
		final BaseSignRsp response = rsp;
		final Throwable throwable = error;
		return new Runnable() {
			@Override
			public void run() {
				if (forceOut) {
					XMDDApplication.getInstance().sendForceOutBroadcast(code);
				}
				if (throwable == null) {
					// Success only means transport and parsing worked; business errors arrive here
					// with their rc inside the response.
					onSignSuccess(statusCode, headers, response);
				} else {
					onSignFailure(statusCode, headers, throwable);
				}
			}
		};
	}

	private static BaseSignRsp newRsp(int apiId, JSONObject json) {
		// Any apiId not listed falls back to the generic BaseSignRsp.
		switch (apiId) {
			case 11: return new TokenGetRsp(json);
			case 12: return new AuthByPwdRsp(json);
			case 15: return new IndexGetRsp(json);
			case 16: return new OrderGetBytradetimeRsp(json);
			case 17: return new OrderDetailGetRsp(json);
			case 18: return new ShopIndexGetStatisticsRsp(json);
			case 19: return new ShopCashGetRsp(json);
			case 111: return new ShopShopServiceGetRsp(json);
			case 112: return new ShopTotalincomGetRsp(json);
			case 113: return new ShopIncomeDetailGetRsp(json);
			case 114: return new ShopCommentsGetRsp(json);
			case 115: return new ShopManageGetRsp(json);
			case 117: return new ShopApplyCashGetRsp(json);
			case 118: return new SystemVersionGetRsp(json);
			case 120: return new ShopAnnounceGetRsp(json);
			case 123: return new ShopAwardAccoutInfoRsp(json);
			case 124: return new ShopAwardTakeCashRsp(json);
			case 126: return new ShopAwardCashApplyRsp(json);
			case 127: return new ShopAwardHistoryRsp(json);
			case 128: return new PromotionGetRsp(json);
			case 129: return new VacationPeriodGetRsp(json);
			case 131: return new VacationStatusGetRsp(json);
			case 132: return new CooperationBaseInfoGetRsp(json);
			default: return new BaseSignRsp(json);
		}
	}
}
