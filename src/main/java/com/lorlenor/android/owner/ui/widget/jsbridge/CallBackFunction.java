/*
 * Single-method callback that delivers one string payload to its implementer.
 */
package com.lorlenor.android.owner.ui.widget.jsbridge;

public interface CallBackFunction {
	void onCallBack(String data);
}
