/*
 * Contract for sending a string, optionally with a CallBackFunction that receives the reply.
 */
package com.lorlenor.android.owner.ui.widget.jsbridge;

public interface WebViewJavascriptBridge {
	
	public void send(String data);
	public void send(String data, CallBackFunction responseCallback);
}
