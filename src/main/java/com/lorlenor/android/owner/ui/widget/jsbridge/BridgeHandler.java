/*
 * Contract for receiving a data string together with a CallBackFunction for answering it.
 */
package com.lorlenor.android.owner.ui.widget.jsbridge;

public interface BridgeHandler {
	void handler(String data, CallBackFunction function);
}
