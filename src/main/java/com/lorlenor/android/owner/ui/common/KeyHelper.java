/*
 * Groups constants in nested interfaces: share-type codes, string keys for stored app values,
 * activity request codes and a home page address. UIHelper reads the login request code and the
 * home address from here.
 */
package com.lorlenor.android.owner.ui.common;

public class KeyHelper {

	/**
	 * 分享类型
	 */
	public interface AppShareTypeKey {
		int SHARE_2_WECHAT = 1;
		int SHARE_2_PENGYOUQUAN = 2;
		int SHARE_2_QQ = 4;
	}
	/**
	 * 应用
	 */
	public interface AppSharedKey {
		String HOME_LOC_A = "home_loc_a";
		String HOME_LOC_P = "home_loc_p";
		String HOME_LOC_C = "home_loc_c";
		String HOME_LOC_TIME = "home_loc_time";

		String HOME_LOC_A_ID = "home_loc_a_id";
		String HOME_LOC_P_ID = "home_loc_p_id";
		String HOME_LOC_C_ID = "home_loc_c_id";

		String HOME_LOC_LATITUDE = "home_loc_latidue";
		String HOME_LOC_LONGITUDE = "home_loc_longitude";
		String HOME_LOC_LATITUDE_STR = "home_loc_latidue_str";
		String HOME_LOC_LONGITUDE_STR = "home_loc_longitude_str";
		
		String OWNER_INFO_KEY = "owner_info_key";
		
		String FRAGMENT_ORDER_NEED_REFRESH = "";
		String FRAGMENT_HOME_NEED_REFRESH = "";
		String FRAGMENT_SHOP_NEED_REFRESH = "";
	}

	/** 应用请求代码**/
	 public interface APPREQUESTCODE {
		 /**
		  * UIHelper.showLoginResetAndForgetPwdActivity starts the reset screen with this code, so
		  * the caller's onActivityResult must compare against 1000.
		  */
		 public static final int LOGIN_2_FORGETPWD = 1000;
		 /**
		  * Codes 1000 to 1007 are all different, so onActivityResult can tell which screen is
		  * returning.
		  */
		 public static final int SHOP_MANAGE_2_SHOP_INFO_MOD = 1001;
		 public static final int SHOP_MANAGE_2_SHOP_INFO_CONTACTOR =1002;
		 public static final int SHOP_MANAGE_2_SHOP_INFO_PHONE = 1003;
		 public static final int SHOP_MANAGE_2_SHOP_INFO_NOTE=1004;
		 public static final int UPDATE_SHOP_INFO_CONTACTOR=1005;
		 public static final int UPDATE_SHOP_INFO_PHONE = 1006;
		 public static final int UPDATE_SHOP_INFO_NOTE = 1007;
		 
	}
	
	
	public interface APPURLKEY {
		 /**
		  * UIHelper.showWebViewActivity falls back to this address when it is given a null or
		  * empty URL.
		  */
		 public static final String XMDD_HOME = "http://carwash.example/";//首页地址
	 }
}
