/*
 * Wraps the reply to the token request: BaseSignRsp's constructor handles the shared part of the
 * JSON, then this class reads the "token" string and the "expires" number and exposes both through
 * getters and setters.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.http.BaseSignRsp;

import org.json.JSONObject;

/**
 * 会话管理请求 Token 应答
 */
public class TokenGetRsp extends BaseSignRsp {

	private String token = null;
	private long expires = 0;

	public TokenGetRsp(JSONObject jsonObject) {
		super(jsonObject);

		if (jsonObject != null) {
			token = JsonUtils.jsonString(jsonObject, "token");
			// The value is read as a raw object because the number may come back as a Long or an
			// Integer; both widen to long, and any other type or a missing key leaves expires at
			// 0.
			Object tempObj = JsonUtils.jsonJavaObject(jsonObject, "expires");
			if (tempObj instanceof Long) {
				expires = (Long) tempObj;
			} else if (tempObj instanceof Integer) {
				expires = (Integer) tempObj;
			}
		}
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	@Override
	public String toString() {
		return "TokenGetRsp{" +
				"token='" + token + '\'' +
				", expires=" + expires +
				'}';
	}
}
