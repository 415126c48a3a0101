/*
 * Reads the "rc" code from a JSON response and keeps the "error" text when rc is positive or
 * equals -2005. isSuccess accepts rc 0 and also the initial -1000, which stays in place when the
 * JSON is null or "rc" cannot be read.
 */
package com.lorlenor.android.owner.http;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSignRsp {

	protected int mRC = -1000;
	protected int newmsg = 0;		//是否有新的消息 0:无新消息，1:有新消息
	protected String error = null;

	public BaseSignRsp(JSONObject result) {
		if (result != null) {
			try {
				// If "rc" is missing or not an int, the caught exception leaves mRC at -1000; if
				// rc is set but "error" is absent, error stays null. For example, {"rc":3} gives
				// mRC 3 and error null.
				mRC = result.getInt("rc");
				//大于0说明是错误的
				if (mRC > 0) {
					//保存错误信息
					error = result.getString("error");
				}
				//-2005 时同样保存错误信息
				if (mRC == -2005) {
					error = result.getString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isSuccess() {
		// Because -1000 is also accepted, a null response or one without a readable "rc" counts as
		// success.
		return  mRC == 0 || mRC ==-1000;
	}

	public int getmRC() {
		return mRC;
	}

	public void setmRC(int mRC) {
		this.mRC = mRC;
	}

	public int getNewmsg() {
		return newmsg;
	}

	public void setNewmsg(int newmsg) {
		this.newmsg = newmsg;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	@Override
	public String toString() {
		return "BaseSignRsp [mRC=" + mRC + ", newmsg=" + newmsg + ", error="
				+ error + "]";
	}

}
