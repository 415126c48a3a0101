/*
 * Static helpers that build explicit Intents for the app's screens, attach extras under fixed
 * string keys, and start them, some for a result. Other helpers show a confirm dialog whose
 * positive button leads to callPhone, which dials only after two permission checks pass. The web
 * helpers fill in a default address for an empty URL. showJsBridgeWebViewActivity also rewrites
 * the URL using the owner info held by XMDDContext and appends the app version. That owner info
 * must therefore be set before a non-empty URL is passed.
 */
package com.lorlenor.android.owner.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.XMDDContext;
import com.lorlenor.android.owner.entity.ServiceOrderEntity;
import com.lorlenor.android.owner.entity.ShopInfoEntity;
import com.lorlenor.android.owner.ui.base.BaseJsBridgeWebViewActivity;
import com.lorlenor.android.owner.ui.base.BaseWebActivity;
import com.lorlenor.android.owner.ui.login.LoginActivity;
import com.lorlenor.android.owner.ui.login.LoginResetAndForgetPwdActivity;
import com.lorlenor.android.owner.ui.order.OrderDetailInfoActivity;
import com.lorlenor.android.owner.ui.reward.AccumRewardActivity;
import com.lorlenor.android.owner.ui.reward.RewardCashActivity;
import com.lorlenor.android.owner.ui.shop.ShopAboutActivity;
import com.lorlenor.android.owner.ui.shop.ShopCashActivity;
import com.lorlenor.android.owner.ui.shop.ShopCashRecordActivity;
import com.lorlenor.android.owner.ui.shop.ShopCommentActivity;
import com.lorlenor.android.owner.ui.shop.ShopFeedbackActivity;
import com.lorlenor.android.owner.ui.shop.ShopIncomeActivity;
import com.lorlenor.android.owner.ui.shop.ShopInfoManageActivity;
import com.lorlenor.android.owner.ui.shop.ShopInfoModActivity;
import com.lorlenor.android.owner.ui.shop.ShopNoticeActivity;
import com.lorlenor.android.owner.ui.shop.ShopOrderActivity;
import com.lorlenor.android.owner.ui.shop.ShopServiceActivity;
import com.lorlenor.android.owner.ui.shop.ShopVacationActivity;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.lorlenor.android.owner.utils.StringUtils;

/**
 * 界面帮助类
 * 
 */
public class UIHelper {

	/**
	 * 累计派送奖励
	 * @param activity
	 * @param titleNm
	 */
	public static final void showAccumRewardActivity(Activity activity,
			String titleNm) {
		Intent intent = new Intent(activity, AccumRewardActivity.class);
		// The title travels under the key "titleName", so the target screen has to read that same
		// key.
		intent.putExtra("titleName", titleNm);
		activity.startActivity(intent);
	}
	
	/**
	 * 显示直接派送奖励
	 * @param activity
	 */
	public  static final void showRewardCashActivity(Activity activity) {
		Intent intent = new Intent(activity, RewardCashActivity.class);
		activity.startActivity(intent);
	}
	
	
	
	public static void showShopInfoModActivity(Activity activity, ShopInfoEntity mShopInfoEntity,
			int reqCode,int startActReqCode) {
		Intent intent = new Intent(activity, ShopInfoModActivity.class);
		// With a null entity, neither the entity nor reqCode is attached. reqCode goes out as
		// "extra_type" and is separate from startActReqCode, which is the code that comes back in
		// onActivityResult.
		if(null!=mShopInfoEntity){
			intent.putExtra("extra_entity", mShopInfoEntity);
			intent.putExtra("extra_type", reqCode);
		}
		activity.startActivityForResult(intent,startActReqCode);
	}
	
	
	public static void showOrderDetailInfoActivity(Activity activity,
			ServiceOrderEntity entity) {
		Intent intent = new Intent(activity, OrderDetailInfoActivity.class);
		if(null!=entity){
			// The entity is sent as a JSON string under "datas", so the receiver needs a matching
			// Gson model to rebuild it. A null entity sends no extra.
			Gson gson = new Gson();
			String json = gson.toJson(entity);
			intent.putExtra("datas", json);
		}
		// The intent URI is built only for the debug log and has no effect on the launch.
		String uri = intent.toUri(Intent.URI_INTENT_SCHEME);  
		Log.d("UIHelper", uri);
		activity.startActivity(intent);
	}
	
	
	/**
	 * Overload that sends only the int order ID under "orderid" instead of the whole entity.
	 */
	public static void showOrderDetailInfoActivity(Activity activity,
			int orderID) {
		Intent intent = new Intent(activity, OrderDetailInfoActivity.class);
		intent.putExtra("orderid", orderID);
		activity.startActivity(intent);
	}
	
	
	public static void showCashActivity(Activity activity) {
		Intent intent = new Intent(activity, ShopCashActivity.class);

		activity.startActivity(intent);
	}

	public static void showShopAboutActivity(Activity activity) {
		Intent intent = new Intent(activity, ShopAboutActivity.class);
		String uri = intent.toUri(Intent.URI_INTENT_SCHEME);
		Log.d("UIHelper", uri);
		activity.startActivity(intent);
	}

	public static void showShopCashRecordActivity(Activity activity,
			boolean fromWhere) {
		Intent intent = new Intent(activity, ShopCashRecordActivity.class);
		// The URI is taken before "fromwhere" is added, so the logged URI does not show that
		// extra.
		String uri = intent.toUri(Intent.URI_INTENT_SCHEME);
		intent.putExtra("fromwhere", fromWhere);
		Log.d("UIHelper", uri);
		activity.startActivity(intent);
	}

	public static void showShopCommentActivity(Activity activity,
			String[] title) {
		Intent intent = new Intent(activity, ShopCommentActivity.class);
		intent.putExtra("title", title);
		activity.startActivity(intent);
	}

	public static void showShopFeedbackActivity(Activity activity) {
		Intent intent = new Intent(activity, ShopFeedbackActivity.class);
		activity.startActivity(intent);
	}
	
	
	public  static final void showShopIncomeActivity(Activity activity){
		Intent intent = new Intent(activity, ShopIncomeActivity.class);
		activity.startActivity(intent);
	}
	
	public static void showShopOrderActivity(Activity activity) {
		Intent intent = new Intent(activity, ShopOrderActivity.class);
		activity.startActivity(intent);
	}

	public static void showShopInfoManageActivity(Activity activity) {
		Intent intent = new Intent(activity, ShopInfoManageActivity.class);
		activity.startActivity(intent);
	}

	public static void showShopNoticeActivity(Activity activity) {
		Intent intent = new Intent(activity, ShopNoticeActivity.class);
		activity.startActivity(intent);
	}

	public static void showServiceActivity(Activity activity) {
		Intent intent = new Intent(activity, ShopServiceActivity.class);
		activity.startActivity(intent);
	}

	public static void showSuspendActivity(Activity activity) {
		Intent intent = new Intent(activity, ShopVacationActivity.class);
		activity.startActivity(intent);
	}

	/** 显示登录页面 **/
	public static void showLoginActivity(Activity activity) {
		Intent intent = new Intent(activity, LoginActivity.class);
		// CLEAR_TOP finishes any activities above an existing LoginActivity in the task, and
		// SINGLE_TOP reuses that instance through onNewIntent, so a second login screen is not
		// stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); // TOP
		activity.startActivity(intent);
	}

	/** 显示找回重置密码 **/
	public static void showLoginResetAndForgetPwdActivity(Activity activity,
			int resetdata, String bindphone) {
		Intent intent = new Intent(activity, LoginResetAndForgetPwdActivity.class);
		intent.putExtra("resetdata", resetdata);
		// "bindphonedata" is attached only when bindphone is non-null and non-empty.
		if (!TextUtils.isEmpty(bindphone)) {
			intent.putExtra("bindphonedata", bindphone);
		}
		// The result returns to the calling activity's onActivityResult with request code 1000.
		activity.startActivityForResult(intent,
				KeyHelper.APPREQUESTCODE.LOGIN_2_FORGETPWD);
	}

	/** 显示找回重置密码 **/
	public static void showLoginResetAndForgetPwdActivity(Activity activity,
			int resetdata, String bindphone, boolean fromshop) {
		// Unlike the three-argument overload, this one adds "fromshop" and uses startActivity, so
		// no result comes back to the caller.
		Intent intent = new Intent(activity, LoginResetAndForgetPwdActivity.class);
		intent.putExtra("resetdata", resetdata);
		if (!TextUtils.isEmpty(bindphone)) {
			intent.putExtra("bindphonedata", bindphone);
		}
		intent.putExtra("fromshop", fromshop);
		activity.startActivity(intent);
	}

	/**
	 * 拨打电话窗口显示
	 * 
	 * @param serviceNumber
	 *            服务号码
	 */
	public static void callPhoneWindow(final Activity activity, String title,
			String message, final String serviceNumber) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		// Only the positive button dials. activity and serviceNumber are final so that the
		// anonymous listener can capture them.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				callPhone(activity, serviceNumber);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 拨打电话
	 * 
	 * @param context
	 * @param phoneNumber
	 */
	public static void callPhone(Context context, String phoneNumber) {
		String permission = "android.permission.CALL_PHONE";

		String packageName = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		// checkPermission looks at the permission as held by this package. hasPermission then
		// checks the calling or current process, and both checks must grant before the call is
		// placed.
		int result = pm.checkPermission(permission, packageName);

		if (PackageManager.PERMISSION_GRANTED == result
				&& hasPermission(context, permission)) {
			Intent intent = new Intent(Intent.ACTION_CALL);
			// Hyphens are removed, so "0571-8888-1234" becomes "tel:057188881234". A null
			// phoneNumber throws a NullPointerException at replaceAll.
			intent.setData(Uri.parse("tel:" + phoneNumber.replaceAll("-", "")));
			context.startActivity(intent);
		} else {
			// When either check fails, only a short toast appears and no call is placed.
			ToastHelper.showShort("没有拨打电话的权限");
		}
	}

	/**
	 * 返回是否有权限
	 * 
	 * @param context
	 * @param strPermission
	 * @return
	 */
	private static boolean hasPermission(Context context, String strPermission) {
		boolean permissionGranted = false;
		// This returns PERMISSION_GRANTED if either the IPC caller or this process holds the
		// permission.
		int result = context.checkCallingOrSelfPermission(strPermission);
		if (result == PackageManager.PERMISSION_GRANTED) {
			permissionGranted = true;
		}
		return permissionGranted;
	}

	/*** 显示通用WebView **/
	public static void showWebViewActivity(Activity context, String url) {
		// A null or empty url is replaced by KeyHelper.APPURLKEY.XMDD_HOME. The final address is
		// passed under the key "data".
		if (TextUtils.isEmpty(url)) {
			url = KeyHelper.APPURLKEY.XMDD_HOME;
		}
		Intent intent = new Intent(context, BaseWebActivity.class);
		intent.putExtra("data", url);
		context.startActivity(intent);
	}

	/**
	 * 客户端与JS交互WebView
	 * 
	 * @param context
	 */
	public static void showJsBridgeWebViewActivity(Activity context, String url) {
		// An empty url falls back to a fixed site with no token work. A non-empty url goes through
		// StringUtils.replaceByKey with key "token" and the owner's token, and then every "jump=f"
		// becomes "jump=t".
		if (TextUtils.isEmpty(url)) {
			url = "http://www.carwash.example/";
		} else {
			url = StringUtils.replaceByKey("token", XMDDContext
					.getInstance().getmOwnerInfo().getmToken(), url).replace(
					"jump=f", "jump=t");
		}
		if (url.indexOf('?') != -1) {
			url += ("&version=" + XMDDApplication.getInstance().getVersion());
		} else {
			url += ("?version=" + XMDDApplication.getInstance().getVersion());
		}
		// 日志中隐藏token
		Log.d("URL", "url: " + StringUtils.replaceByKey("token", "***", url));
		Intent intent = new Intent(context, BaseJsBridgeWebViewActivity.class);
		// The finished URL, holding the real token, is passed under "extra_url_path". Only the log
		// line masks the token.
		intent.putExtra("extra_url_path", url);
		context.startActivity(intent);
	}

}
