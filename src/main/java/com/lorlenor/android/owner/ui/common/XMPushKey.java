/*
 * Holds the push APP_ID and APP_KEY string constants.
 */
package com.lorlenor.android.owner.ui.common;

public class XMPushKey {
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

}
