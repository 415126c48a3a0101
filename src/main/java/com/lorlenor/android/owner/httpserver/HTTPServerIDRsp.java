/*
 * Keeps a process-wide map from request numbers to response numbers: getInstance lazily creates
 * one shared instance with double-checked locking, and put, get, remove and clear act on its
 * HashMap without further locking.
 */
package com.lorlenor.android.owner.httpserver;

import java.util.HashMap;

public class HTTPServerIDRsp
{
	public static HTTPServerIDRsp mInstance = null;
	public static HTTPServerIDRsp getInstance() {
		if(mInstance == null) {
			synchronized (HTTPServerIDRsp.class) {
				if(mInstance == null) {
					mInstance = new HTTPServerIDRsp();
				}
			}
		}
		return mInstance;
	}

	HTTPServerIDRsp() {}

	private HashMap<Integer, Integer> mID2RspMap = new HashMap<Integer, Integer>();

	// req id <-> rsp
	public void put(int reqID, int rspID) {
		mID2RspMap.put(reqID, rspID);
	}

	public int get(int reqID) {
		// The stored Integer is unboxed, so asking for a reqID that was never put, or was already
		// removed, throws NullPointerException.
		return mID2RspMap.get(reqID);
	}

	public void remove(int reqID) {
		mID2RspMap.remove(reqID);
	}

	public void clear() {
		mID2RspMap.clear();
	}
}
