/*
 * Holds app-wide constants: an upload-log debug flag, the location refresh interval (10 × 60 ×
 * 1000 = 600000 ms) and the page size.
 */
package com.lorlenor.android.owner.ui.common;

public class Const {

	public static final boolean LOG_UPLOAD_DEBUG = false;
	public static final long LOC_REFRESH_TIME = 10 * 60 * 1000;  //10分钟更新一次

	// 每页条数
	public static final int PAGE_SIZE = 10;

}
