/*
 * Keeps the one shared owner-info object, loaded lazily from shared preferences on the first
 * getInstance call.
 */
package com.lorlenor.android.owner;

import com.google.gson.Gson;

import tonpeUtils.JtangSharedPreHelper;

public class XMDDContext {
	
	private static XMDDContext mInstance= null;

	private XMDDOwnerInfo mOwnerInfo=null;
	
	public XMDDContext() {
		Gson gson=new Gson();
		String jsonStr=JtangSharedPreHelper.getInstance().getStringValue("owner_info_key");
		// Needs JtangSharedPreHelper initialised first. When nothing is stored, Gson returns null
		// and an empty XMDDOwnerInfo is used, so getmOwnerInfo never returns null.
		mOwnerInfo=gson.fromJson(jsonStr, XMDDOwnerInfo.class);
		if(mOwnerInfo==null){
			mOwnerInfo=new XMDDOwnerInfo();
		}
	}
	
	public static XMDDContext getInstance(){
		if (mInstance == null) {
			synchronized (XMDDContext.class) {
				if (mInstance == null) {
					mInstance = new XMDDContext();
				}
			}
		}
		return mInstance;
	}

	public XMDDOwnerInfo getmOwnerInfo() {
		return mOwnerInfo;
	}
	
	
}
