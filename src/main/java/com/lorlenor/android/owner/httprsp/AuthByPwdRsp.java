/*
 * Parses a password-login response: after BaseSignRsp handles the shared part of the JSON, the
 * constructor copies the setpassword flag and the bindphone string.
 */
package com.lorlenor.android.owner.httprsp;

import com.lorlenor.android.owner.http.BaseSignRsp;

import org.json.JSONObject;

public class AuthByPwdRsp extends BaseSignRsp {

	/**
	 * -1 survives only when result is null; a non-null result without a setpassword key yields 0
	 * from jsonInt.
	 */
	private int    setpassword = -1;
	private String bindphone;

	public AuthByPwdRsp(JSONObject result) {

		super(result);
		if (result != null) {
			setpassword = JsonUtils.jsonInt(result, "setpassword");
			bindphone = JsonUtils.jsonString(result, "bindphone");
		}
	}

	public String getBindphone() {
		return bindphone;
	}

	public void setBindphone(String bindphone) {
		this.bindphone = bindphone;
	}

	public int getSetpassword() {
		return setpassword;
	}

	public void setSetpassword(int setpassword) {
		this.setpassword = setpassword;
	}

	@Override
	public String toString() {
		return "AuthByPwdRsp{" +
				"setpassword=" + setpassword +
				", bindphone='" + bindphone + '\'' +
				'}';
	}
}
