/*
 * Sends every server call the app makes through one shared AsyncHttpClient. Each API method
 * appends its path to BASE_URL, fills a net.minidev JSONObject with its fields, and passes it to
 * postSign together with the caller's Context or null, a number that differs between methods, a
 * boolean flag and the caller's handler, which receives the reply. File and log uploads instead
 * build multipart RequestParams and use plain post. The class also keeps the current token and
 * skey as static strings, where an empty string means unset, and getReqID hands out a cycling
 * sequence number.
 */
package com.lorlenor.android.owner.httpserver;

import android.content.Context;
import android.text.TextUtils;

import com.lorlenor.android.owner.http.AsyncHttpClient;
import com.lorlenor.android.owner.http.DESUtils;
import com.lorlenor.android.owner.http.JsonHttpResponseHandler;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.http.MD5Utils;
import com.lorlenor.android.owner.http.RequestParams;
import com.lorlenor.android.owner.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.minidev.json.JSONObject;

/**
 * HTTP 服务
 */
public class HTTPServer {
	@SuppressWarnings("unused")
	private static final String TAG = HTTPServer.class.getSimpleName();

	/**
	 * Both endpoints can be overridden through the system properties shop.api.url and
	 * shop.log.url; being static final, they are read once when the class loads, so setting a
	 * property later has no effect.
	 */
	public static final String BASE_URL = System.getProperty("shop.api.url", "https://www.shop-api.example/paashopapi/rest/api");
	private static final String LOG_URL = System.getProperty("shop.log.url", "http://dev01.shop-api.example/log/upload");
	/**
	 * Last number handed out by getReqID; it is shared by all threads, which is why the accessor
	 * is synchronized.
	 */
	private static int mID = 0;

	/**
	 * Description: 获取编号
	 * @return
	 */
	public static synchronized int getReqID() {
		// Keeps numbers within 1 to 10000: the counter starts at 0, so the first call returns 1;
		// after 10000 has been returned, the next call resets to 1 and then increments, returning
		// 2, so 1 is returned only once.
		if(mID > 9999) {
			mID = 1;
		}
		return ++mID;
	}

	/**
	 * A single client is shared by every method here, and cancelRequests goes through this same
	 * instance.
	 */
	private static AsyncHttpClient mClient = new AsyncHttpClient();

	/**
	 * Description: 取消请求
	 * @param context
	 */
	public static void cancelRequests(Context context){
		mClient.cancelRequests(context, true);
	}

	/**
	 * Description: 会话管理请求Token
	 * @param shopId 洗车行ID
	 * @param responseHandler 签名回调接口
	 */
	public static void TokenGet(String shopId, JsonSignRspHandler responseHandler){
		// TokenGet, AuthByPwd, VCodeGet, PwdUpdate and SystemVersionGet pass a null Context to
		// postSign; the other signed calls pass the caller's Context.
		String url = BASE_URL + "/token/get";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("shopid", shopId);

		// The boolean given to postSign is false for TokenGet, VCodeGet, PwdUpdate,
		// SystemVersionGet and VacationPeriodGet, and true for every other signed call.
		mClient.postSign(null, url, 11, jsonParam, false, responseHandler);
	}

	/**
	 * Description：用户登录请求
	 * @param deviceID 设备ID
	 * @param responseHandler 签名回调接口
	 */
	public static void AuthByPwd(String deviceID, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/auth/by-pwd";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("deviceid", deviceID);

		mClient.postSign(null, url, 12, jsonParam, true, responseHandler);
	}

	/**
	 * Description：发送验证码请求
	 * @param token 令牌
	 * @param type 验证码类型
	 * @param responseHandler 回调接口
	 */
	public static void VCodeGet(String token, int type, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/vcode/get";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("token", token);
		jsonParam.put("type", type);

		mClient.postSign(null, url, 13, jsonParam, false, responseHandler);
	}

	/**
	 * Description：修改密码请求发送
	 * @param token 令牌
	 * @param MD5NewPwd 新密码
	 * @param MD5VCode10 验证码
	 * @param responseHandler 回调接口
	 */
	public static void PwdUpdate(String token, String MD5NewPwd, String MD5VCode10, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/pwd/update";

		// The new password is DES-encrypted with MD5VCode10 as the key; if encryption throws, the
		// error is only printed, desNewPwd stays null, and the request is still sent with that
		// null newpwd.
		String desNewPwd = null;
		try {
			// DES 加密
			desNewPwd = DESUtils.encrypt(MD5NewPwd, MD5VCode10);
		} catch (Exception e) {
			e.printStackTrace();
		}

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("token", token);
		jsonParam.put("newpwd", desNewPwd);

		mClient.postSign(null, url, 14, jsonParam, false, responseHandler);
	}

	/**
	 * Description：主界面请求
	 * @param context 上下文
	 * @param responseHandler 回调接口
	 */
	public static void IndexGet(Context context, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/index/get";

		JSONObject jsonParam = new JSONObject();

		// Calls with no fields still post an empty JSONObject rather than null.
		mClient.postSign(context, url, 15, jsonParam,true, responseHandler);
	}

	/**
	 * Description：订单列表请求
	 * @param context 上下文
	 * @param tradeTime 交易时间
	 * @param type 订单类型
	 * @param responseHandler 回调接口
	 */
	public static void OrderGetByTradetime(Context context, long tradeTime, int type, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/order/get/by-tradetime";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("tradetime", tradeTime);
		jsonParam.put("type", type);

		mClient.postSign(context, url, 16, jsonParam,true, responseHandler);
	}

	/**
	 * Description：订单详情界面的请求
	 * @param context 上下文
	 * @param orderId 订单号
	 * @param responseHandler 回调接口
	 */
	public static void OrderDetailGet(Context context, long orderId, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/order/detail/get";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("orderid", orderId);

		mClient.postSign(context, url, 17, jsonParam,true, responseHandler);
	}

	/**
	 * Description：商家统计信息的请求
	 */
	public static final void ShopIndexGetStatistics(Context context, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/index/get/statistics";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 18, jsonParam,true, responseHandler);
	}

	/**
	 * Description：获取用户累计可提现金额
	 */
	public static final void ShopCashGet(Context context, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/cash/get";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 19, jsonParam,true, responseHandler);
	}

	/**
	 * Description：提现申请
	 */
	public static final void ShopCashAdd(Context context, String vCode, double money, double currentMoney, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/cash/add";

		JSONObject jsonParam = new JSONObject();
		// The verification code is sent only as its MD5 hash from MD5Utils.MD5; money and curmoney
		// go out as doubles.
		jsonParam.put("vcode", MD5Utils.MD5(vCode));
		jsonParam.put("money", money);
		jsonParam.put("curmoney", currentMoney);

		mClient.postSign(context, url, 110, jsonParam,true, responseHandler);
	}

	/**
	 * Description：商家服务内容资质请求
	 */
	public static final void ShopShopServiceGet(Context context, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/shopservice/get/";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 111, jsonParam,true, responseHandler);
	}

	/**
	 * Description：获取用户累计收入明细
	 */
	public static final void ShopTotalincomGet(Context context, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/totalincome/get/";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 112, jsonParam,true, responseHandler);
	}

	/**
	 * Description：获取用户收入详情
	 */
	public static final void ShopInComeDetailGet(Context context, long tradeTime, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/incomedetail/get";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("tradetime", tradeTime);

		mClient.postSign(context, url, 113, jsonParam,true, responseHandler);
	}

	/**
	 * Description：获取评论详情
	 */
	public static final void ShopCommentsGet(Context context, long createTime, int type, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/comments/get";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("createtime", createTime);
		jsonParam.put("type", type);

		mClient.postSign(context, url, 114, jsonParam,true, responseHandler);
	}

	/**
	 * Description：洗车行管理的请求
	 */
	public static final void ShopManageGet(Context context, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/manage/get";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 115, jsonParam,true, responseHandler);
	}

	/**
	 * Description：修改商家基本信息
	 */
	public static final void ShopMessageUpdate(Context context,String name, String phone, String openHour, String closeHour,String workHourNote, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/message/update";

		JSONObject jsonParam = new JSONObject();
		// contactor and workhournote are always present and are sent as an empty string when the
		// argument is null or empty, while phone, openhour and closehour are left out entirely in
		// that case; TextUtils.isEmpty treats null and an empty string alike.
		if(!TextUtils.isEmpty(name)){
			jsonParam.put("contactor", name);
		}else{
            jsonParam.put("contactor", "");
        }
		if(!TextUtils.isEmpty(phone)){
			jsonParam.put("phone", phone);
		}
		if(!TextUtils.isEmpty(openHour)){
			jsonParam.put("openhour", openHour);
		}
		if(!TextUtils.isEmpty(closeHour)){
			jsonParam.put("closehour", closeHour);
		}
		if(!TextUtils.isEmpty(workHourNote)){
			jsonParam.put("workhournote", workHourNote);
		}else{
			jsonParam.put("workhournote", "");
		}


		mClient.postSign(context, url, 116, jsonParam,true, responseHandler);
	}

	/**
	 * Description：提现申请记录的请求
	 */
	public static final void ShopApplyCashGet(Context context, long applyTime, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/applycash/get";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("applytime", applyTime);

		mClient.postSign(context, url, 117, jsonParam,true, responseHandler);
	}

	/**
	 * Description：应用版本更新Get
	 */
	public static final void SystemVersionGet(String version,String os, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/system/version/get";

		JSONObject jsonParam = new JSONObject();
		// appcode is a fixed value rather than a parameter; only version and os come from the
		// caller.
		jsonParam.put("appcode", 2002);
		jsonParam.put("version", version);
		jsonParam.put("os", os);

		mClient.postSign(null, url, 118, jsonParam,false, responseHandler);
	}

	/**
	 * Description：意见反馈提交
	 */
	public static final void ShopFeedBack(Context context,String content, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/feedback";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("comment", content);

		mClient.postSign(context, url, 119, jsonParam,true, responseHandler);
	}

	/**
	 * Description：获取公告通知
	 */
	public static final void ShopAnnounceGet(Context context, long committime, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/announcements/get";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("committime", committime);

		mClient.postSign(context, url, 120, jsonParam,true, responseHandler);
	}

	/**
	 * Description：用户注销 Get
	 */
	public static final void AuthLogonOut(Context context, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/auth/logonout/";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 121, jsonParam,true, responseHandler);
	}

	/**
	 * Description：设备令牌更新
	 * @param context 上下文
	 * @param deviceToken 设备令牌
	 * @param responseHandler 回调接口
	 */
	public static final void DeviceTokenUpdate(Context context, String deviceToken, String appVersion, String osVersion, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/devicetoken/update";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("devicetoken", deviceToken);
		jsonParam.put("appversion", appVersion);
		jsonParam.put("osversion", osVersion);

		mClient.postSign(context, url, 122, jsonParam,true, responseHandler);
	}

	/**
	 * Description：奖励账户的相关信息
	 * @param context 上下文
	 * @param responseHandler 回调接口
	 */
	public static final void ShopAwardAccountInfo(Context context, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/award/accountinfo";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 123, jsonParam, true, responseHandler);
	}

	/**
	 *Description：每次提现的相关信息
	 * @param context 上下文
	 * @param responseHandler 回调接口
	 */
	public static final void ShopAwardTakeCash(Context context, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/award/takecash";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 124, jsonParam, true, responseHandler);
	}

	/**
	 * Description：奖励提现
	 * @param context 上下文
	 * @param vCode 验证码
	 * @param money 提现金额
	 * @param responseHandler 回调接口
	 */
	public static void ShopAwardCashTake(Context context, String vCode, String money, String corpIds, int corpCount, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/award/cash/take";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("vcode", MD5Utils.MD5(vCode));
		// money is left out when StringUtils.isEmpty reports it empty.
		if(!StringUtils.isEmpty(money)){
			jsonParam.put("money", money);
		}

		// corpids and corpcount are sent together and only when corpIds is non-empty, so corpCount
		// is ignored otherwise.
		if(!StringUtils.isEmpty(corpIds)) {
			jsonParam.put("corpids", corpIds);
			jsonParam.put("corpcount", corpCount);
		}
		mClient.postSign(context, url, 125,jsonParam, true, responseHandler);
	}

	/**
	 * Description：奖励提现申请记录
	 * @param context 上下文
	 * @param pageNo 页码
	 * @param responseHandler 回调接口
	 */
	public static final void ShopAwardCashApply(Context context, int pageNo, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/award/cashapply";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("pageno", pageNo);

		mClient.postSign(context, url, 126, jsonParam, true, responseHandler);
	}

	/**
	 * Description：奖励历史记录
	 * @param context 上下文
	 * @param pageNo 页码
	 * @param responseHandler 回调接口
	 */
	public static final void ShopAwardHistory(Context context, int pageNo, JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/award/history";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("pageno", pageNo);

		mClient.postSign(context, url, 127, jsonParam, true, responseHandler);
	}

	/**
	 * Description：获取用户的推荐信息
	 * @param context 上下文
	 * @param type 推荐类型
	 * @param responseHandler 回调接口
	 */
	public static void PromotionGet(Context context, int type, JsonSignRspHandler responseHandler) {
		String url = BASE_URL + "/promotion/get/where";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("type", type);

		mClient.postSign(context, url, 128, jsonParam, true, responseHandler);
	}

	/**
	 * Description：查询洗车点休假、双倍起始日期
	 * @param context 上下文
	 */
	public static void VacationPeriodGet(Context context, JsonSignRspHandler responseHandler) {
		String url = BASE_URL + "/system/vacationperiod/get";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 129, jsonParam, false, responseHandler);
	}

	/**
	 * Description：申请休假、双倍期
	 * @param context 上下文
	 * @param dpStart 双倍开始日期
	 * @param dpEnd 双倍结束日期
	 * @param vocationStart 休假开始日期
	 * @param vocationEnd 休假结束日期
	 * @param responseHandler 回调接口
	 */
	public static void VacationApply(Context context,String dpStart,String dpEnd,String vocationStart,String vocationEnd,JsonSignRspHandler responseHandler){
		String url = BASE_URL + "/shop/vocation/apply";

		JSONObject jsonParam = new JSONObject();
		// All four dates are put as given, even when null; this method checks neither their format
		// nor their order.
		jsonParam.put("dpstartdate", dpStart);
		jsonParam.put("dpendate", dpEnd);
		jsonParam.put("vocationstartdate", vocationStart);
		jsonParam.put("vocationenddate", vocationEnd);

		mClient.postSign(context, url, 130, jsonParam, true, responseHandler);
	}

	/**
	 * Description：获取休假、双倍申请状态
	 * @param context 上下文
	 */
	public static void VacationStatusGet(Context context, JsonSignRspHandler responseHandler) {
		String url = BASE_URL + "/shop/vocation/apply/status/get";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 131, jsonParam, true, responseHandler);
	}

	/**
	 * Description：洗车行查看合作协议信息
	 * @param context 上下文
	 */
	public static void CooperationBaseInfoGet(Context context, JsonSignRspHandler responseHandler) {
		String url = BASE_URL + "/shop/cooperation/baseinfo/get";

		JSONObject jsonParam = new JSONObject();

		mClient.postSign(context, url, 132, jsonParam, true, responseHandler);
	}

	/**
	 * Description：洗车行更新图片
	 * @param context 上下文
	 * @param pics 图片ID
	 *
	 */
	public static void ShopPicUpdate(Context context, String pics, JsonSignRspHandler responseHandler) {
		String url = BASE_URL + "/shop/pic/update";

		JSONObject jsonParam = new JSONObject();
		jsonParam.put("pics",pics);

		mClient.postSign(context, url, 134, jsonParam, true, responseHandler);

	}

	/**
	 * Description：上传文件
	 * @param filePath 文件路径
	 * @param responseHandler 回调接口
	 */
	public static final void FileUpload(String filePath, JsonHttpResponseHandler responseHandler){
		RequestParams requestParams = new RequestParams();

		// Creating the File does not touch the disk, so a bad path only shows up when put tries to
		// read it.
		File file = new File(filePath);

		String name = "";

		// 扩展名
		int ld = file.getName().lastIndexOf(".");
		// The multipart field is named after the file's extension: photo.jpg gives jpg, a name
		// without a dot is used whole, and a.b.png keeps only png because lastIndexOf finds the
		// last dot.
		if (ld != -1){
			name = file.getName().substring(ld + 1);
		} else {
			name = file.getName();
		}

		// A missing file is only logged, and the post below still goes out.
		try {
			requestParams.put(name, file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// This overload always targets the fileupload path under BASE_URL; the other overload
		// posts to a URL the caller supplies.
		String url = BASE_URL + "/fileupload";
		// Uploads go through post rather than postSign and use a JsonHttpResponseHandler instead
		// of a JsonSignRspHandler.
		mClient.post(url, requestParams, responseHandler);
	}

	/**
	 * Description：上传文件
	 * @param filePath 文件路径
	 * @param type 图片用途
	 * @param responseHandler 回调接口
	 */
	public static void FileUpload(String filePath, String upLoadUrl, String type, JsonHttpResponseHandler responseHandler){
		RequestParams requestParams = new RequestParams();

		File file = new File(filePath);

		String name = "";

		// 扩展名
		int ld = file.getName().lastIndexOf(".");
		if (ld != -1){
			name = file.getName().substring(ld + 1);
		} else {
			name = file.getName();
		}

		try {
			requestParams.put(name, file);

			// type is added only when it is non-null and only after the file was put without an
			// exception, so a missing file also drops type.
			if (type != null){
				requestParams.put("type", type);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		mClient.post(upLoadUrl, requestParams, responseHandler);
	}

	/**
	 * Description：上传日志文件
	 * @param logPath 日志文件路径
	 * @param versionName 版本号
	 * @param phone 手机号
	 * @param responseHandler 回调接口
	 */
	public static final void LogUpload(String logPath, String versionName, String phone, JsonHttpResponseHandler responseHandler){
		RequestParams requestParams = new RequestParams();

		File logFile = new File(logPath);

		try {
			// The uploaded name is the fixed prefix, then versionName, a dash, the phone (or
			// eleven zeros when phone is null or empty) and .txt; the content type is given as
			// multipart/form-data.
			requestParams.put("filename", logFile, "multipart/form-data", "xmdd_owner.and-" + versionName + "-" + (TextUtils.isEmpty(phone) ? "00000000000" : phone) + ".txt");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Logs go to LOG_URL, not BASE_URL.
		mClient.post(LOG_URL, requestParams, responseHandler);
	}

	/**
	 * Builds a form field named params that holds JSON of the form {"params":{"phone":...},"id":1}
	 * with a fixed phone value, and posts it through plain post to the token path; TokenGet
	 * instead sends a shopid through postSign.
	 */
	public static final void token(JsonSignRspHandler responseHandler){
		RequestParams requestParams = new RequestParams();

		JSONObject json = new JSONObject();

		JSONObject paramDataJson = new JSONObject();
		paramDataJson.put("phone", "13800000000");
		json.put("params", paramDataJson);
		json.put("id", 1);

		requestParams.put("params", json);

		mClient.post(BASE_URL + "/token/get", requestParams, responseHandler);
	}

	/**
	 * Cached token, where an empty string means none is held.
	 */
	private static String mToken = "";
	public static void setToken(String token) {
		mToken = token;
	}

	/**
	 * 清空Token
	 */
	public static void setTokenNull(){
		mToken = "";
	}

	/**
	 * Synchronized so that two threads with no cached token do not both call getTokenFromService
	 * at the same time.
	 */
	public static synchronized String getToken() {
		String token = null;
		// A non-empty cached token is returned as it is; otherwise getTokenFromService is asked,
		// and if that throws IOException the method returns null.
		if(!TextUtils.isEmpty(mToken)){
			token = mToken;
		}else{
			try {
				token = getTokenFromService(true);
			} catch (IOException ignored) {
			}
		}

		return token;
	}

	private static String getTokenFromService(boolean checkExpire) throws IOException {
		return "-1";
	}

	/**
	 * Follows the same empty-means-unset rule as mToken; getSKey turns the empty value into null,
	 * so callers only have to test for null.
	 */
	private static String mSkey = "";
	public static String getSKey() {
		return TextUtils.isEmpty(mSkey) ? null : mSkey;
	}

	public static void setSKey(String skey) {
		mSkey = skey;
	}
}
