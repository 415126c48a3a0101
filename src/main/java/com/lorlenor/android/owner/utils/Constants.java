/*
 * Holds two string constants, named as Tencent and WeChat application IDs, for the rest of the app
 * to read.
 */
package com.lorlenor.android.owner.utils;

public class Constants {

    public static final String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";


    /**
     * 请替换为你在微信官方申请的APP_ID
     */
     public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
