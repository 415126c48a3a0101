/*
 * Serves as the process-wide application object. It publishes itself as a static instance and sets
 * up shared preferences, images and analytics, plus logging, crash capture and shake detection in
 * debug mode. It also restores saved login credentials into HTTPServer before any activity runs.
 * One Handler drives the shared state: a 60-second countdown read and written through the timer
 * accessors, and a pending forced-logout alert that waits for a usable BaseActivity. Other helpers
 * build cache and image folders, read the package version, report the push registration ID and
 * upload the newest log file when a local broadcast arrives.
 */
package com.lorlenor.android.owner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonHttpResponseHandler;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.widget.ShakeDetector;
import com.lorlenor.android.owner.ui.widget.iconfont.XMDDIconModule;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.joanzapata.iconify.Iconify;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import tonpeUtils.JtangCrashHelper;
import tonpeUtils.JtangImageHelper;
import tonpeUtils.JtangSharedPreHelper;

public class XMDDApplication extends Application implements ShakeDetector.Listener{

	private static final String TAG=XMDDApplication.class.getSimpleName();
	
	/**
	 * Set to this in onCreate, so from then on getInstance returns the running application object.
	 */
	private static XMDDApplication mInstance= null;
	private boolean mIsDebugMode=false;
	
	/**
	 * Seconds left in the countdown. It is 60 on start, drops by one each second through
	 * mRunnable, and is 0 when idle.
	 */
	private int mTimer=0;
	/**
	 * True while the countdown runs; startTimer ignores calls while it is set, so a running
	 * countdown is not restarted.
	 */
	private boolean mIsTimeing=false;
	public static XMDDApplication getInstance(){
		if (mInstance == null) {
			synchronized (XMDDApplication.class) {
				if (mInstance == null) {
					mInstance = new XMDDApplication();
				}
			}
		}
		return mInstance;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Published before initApplication so that code reached from there through getInstance
		// sees this object.
		mInstance=this;
		// The order matters: initApplication initialises JtangSharedPreHelper, and XMDDContext
		// reads the saved owner info from it when initTokenAndSkey first asks for it.
		initApplication();
		initTokenAndSkey();
		initNeedRefeshKeyValue();
		Log.d(TAG, "onCreate");
		Log.d(TAG, "XMDDShopApplication start \n\n\n ****************************************\n\n\nXMDDShopApplication start");
		Log.d(TAG, "Thread Name: " + Thread.currentThread().getName() + "Thread ID: " + Thread.currentThread().getId());
		Iconify.with(new XMDDIconModule());
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d(TAG, "onTerminate");
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.d(TAG, "onLowMemory");
	}
	@SuppressLint("NewApi")
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.d(TAG, "onTrimMemory");
	}
	public int getmTimer() {
		return mTimer;
	}
	public void setmTimer(int mTimer) {
		this.mTimer = mTimer;
	}
	public boolean ismIsTimeing() {
		return mIsTimeing;
	}
	public void setmIsTimeing(boolean mIsTimeing) {
		this.mIsTimeing = mIsTimeing;
	}
	
	/**
	 * Text for the pending forced-logout alert; each showForceOutAlert call overwrites it, so the
	 * alert shows the latest message.
	 */
	private String message;

	private Runnable mShowAlertRunnable=new Runnable() {
		
		@Override
		public void run() {
			Activity activity=XMDDAppManager.getAppManager().currentActivity();
			// Retries every 200 ms until the top activity exists, is a BaseActivity and is not
			// finishing, so the alert is not attached to a screen that is going away.
			if(activity==null || !(activity instanceof BaseActivity )|| activity.isFinishing()){
				mHandler.postDelayed(this, 200);
			}else{
				((BaseActivity)activity).showAlert(message);
			}
			
		}
	};
	
	public void showForceOutAlert(String message){
		this.message=message;
		// Cancelling first keeps at most one alert runnable queued, even after repeated calls.
		mHandler.removeCallbacks(mShowAlertRunnable);
		mHandler.postDelayed(mShowAlertRunnable, 200);
	}
	public File getDiskCacheDir(String uniqueName) {  
	    // 检查sd卡是否挂载  
	    String cachePath = null;  
	    // Uses the external cache only when storage is mounted and the directory is available;
	    // otherwise it falls back to internal cache.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && getExternalCacheDir()!=null) {  
	        cachePath = getExternalCacheDir().getAbsolutePath();  
	    } else {  
	        cachePath = getCacheDir().getPath();  
	    }  
	    File dir=new File(cachePath + File.separator + uniqueName);
		// mkdirs returns false both when the folder already exists and when it cannot be created;
		// in either case the File is returned unchanged.
		if (!dir.mkdirs()) {
			Log.i(TAG, uniqueName + "文件夹 已创建");
		}
		return dir;
	}  
	public File getDiskImageDir(){
		// Unlike getDiskCacheDir, this always builds the path on external storage under a folder
		// named after the package, with no mounted-state check.
		String cachePath= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+getPackageName();
		String path= "/小马代理/";
		File dir=new File(cachePath + File.separator + path);
		if (!dir.mkdirs()) {
			Log.i(TAG, path + "文件夹 已创建");
		}
		return dir;
	}
	
	//loginout
	public void sendForceOutBroadcast(String errMsg){
		// Sent as a global broadcast, with the message carried in the "data" extra for the
		// receiver of this action.
		Intent intent=new Intent("com.lorlenor.android.owenr.forceoutreceiver");
		intent.putExtra("data", errMsg);
		sendBroadcast(intent);
	}
	
	public void killApplication() {
		Log.d(TAG,"killApplication");
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = this.getPackageManager();
        //get a list of installed apps.
        packages = pm.getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ApplicationInfo packageInfo : packages) {
			// FLAG_SYSTEM is bit 0, so the masked value equals 1 exactly for system apps, and
			// those are skipped.
			if((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1)
				continue;
			// Only this app's own package passes both checks, so at most one package's background
			// processes are killed.
			if(!packageInfo.packageName.equals("com.lorlenor.android.owner"))
				continue;
			mActivityManager.killBackgroundProcesses(packageInfo.packageName);
		}
	}
	
	public void startTimer(){
		// Example: start at t=0 s, and the ticks at 1 s through 60 s bring mTimer from 60 down to
		// 0. The tick at 61 s then clears mIsTimeing and stops reposting.
		if(!mIsTimeing){
			mIsTimeing=true;
			mTimer=60;
			mHandler.postDelayed(mRunnable, 1000);
		}
	}
	
	public void stopTimer(){
		if(mIsTimeing){
			// Removing the callback ends the countdown, because mRunnable continues only by
			// reposting itself.
			mHandler.removeCallbacks(mRunnable);
			mIsTimeing=false;
			mTimer=0;
		}
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the application, and every runnable posted here runs on that thread.
	 */
	private Handler mHandler=new Handler();

	private Runnable mRunnable=new Runnable() {
		public void run() {
			if(mTimer==0){
				mIsTimeing=false;
			}else{
				mTimer--;
				mHandler.postDelayed(this, 1000);
			}
		};
	};
	
	
	
	public String getVersion(){

		PackageManager manager = this.getPackageManager();
		// Returned unchanged if the package lookup throws NameNotFoundException.
		String versionName="1.0.0";		
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName=info.versionName;	
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public void initXMPush(){
		Log.d(TAG, "register mi push start");
		MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
		Log.d(TAG, "register mi push end");
	}
	
	public void initApplication(){

		// All debug-only tooling is gated on mIsDebugMode: log init, SD-card logging, crash
		// helper, shake detector and the log-upload receiver.
		if(mIsDebugMode){
			Log.getInstanceLog().init(getApplicationContext());
			Log.getInstanceLog().setIsLog(mIsDebugMode);
			Log.getInstanceLog().setIsLogToSdcard(mIsDebugMode);
		}
		JtangSharedPreHelper.getInstance().init(getApplicationContext());
		JtangImageHelper.getInstance().init(getApplicationContext());
		
		if(mIsDebugMode){
			MobclickAgent.setDebugMode(true);
		}else{
			MobclickAgent.setDebugMode(false);
			// Outside debug mode the analytics SDK is told to catch uncaught exceptions; in debug
			// mode JtangCrashHelper is installed below instead.
			MobclickAgent.setCatchUncaughtExceptions(true);
		}
		/* 异常捕获 */
		if(mIsDebugMode){
			JtangCrashHelper.getInstance().init(getApplicationContext());
			SensorManager sensorManager =  (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			// The application itself is the shake listener, so a shake ends up in hearShake.
			ShakeDetector sd = new ShakeDetector(XMDDApplication.this);
			sd.start(sensorManager);
			
			LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(XMDDApplication.this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.lorlenor.o2o.uploadlogreceiver");
			// Registered on the local broadcast manager, so only in-process broadcasts with this
			// action trigger a log upload.
			localBroadcastManager.registerReceiver(new UpLoadLogReceiver(), intentFilter);
		}
		
	}
	
	private void initTokenAndSkey(){
		//读取token和skey
		if(XMDDContext.getInstance().getmOwnerInfo().ismIsLogin()){
			HTTPServer.setSKey(XMDDContext.getInstance().getmOwnerInfo().getmShopSKey());
			HTTPServer.setToken(XMDDContext.getInstance().getmOwnerInfo().getmToken());
			initXMPush();
		}
	}
	private void initNeedRefeshKeyValue(){
		JtangSharedPreHelper.getInstance().setValue_apply("", false);
		JtangSharedPreHelper.getInstance().setValue_apply("", false);
		JtangSharedPreHelper.getInstance().setValue_apply("", false);
	}
	
	public void bindDevice(String regId){
		// Reports the push registration ID with the app's version string and the OS release, for
		// example "Android9". A success is only logged.
		HTTPServer.DeviceTokenUpdate(null, regId, getString(R.string.about_version), "Android"+Build.VERSION.RELEASE, new JsonSignRspHandler(){
			@Override
			public void onSignSuccess(int statusCode,
					Header[] headers, BaseSignRsp response) {
				super.onSignSuccess(statusCode,
						headers, response);
				Log.d(TAG,"DeviceTokenUpdate success");
			}
			@Override
			public void onSignFailure(int statusCode,
					Header[] headers, Throwable throwable) {
				super.onSignFailure(statusCode,
						headers, throwable);
			}
			
		});
	}
	
	
	@Override
	public void hearShake() {
		// Does nothing when there is no top activity or it is not a BaseActivity.
		Activity activity=XMDDAppManager.getAppManager().currentActivity();
		if(activity!=null && activity instanceof BaseActivity){
			((BaseActivity)activity).showLogDialog();
		}
	}
	
	class UpLoadLogReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Flushed first so the uploaded file contains the newest buffered entries.
			Log.getInstanceLog().flushWriterBuffers();
			String text=Log.getInstanceLog().getLatestLogFileName();
			String logPath=Log.getInstanceLog().getLogDirectoryPath();
			// An empty name means no log file is available, so the upload is abandoned with a
			// toast.
			if (TextUtils.isEmpty(text)) {
				ToastHelper.showLong("获取日志错误！");
				return;
			}
			File upLoadFile = new File(logPath + File.separator + text);
			Log.d(TAG, "uploadfile: " + upLoadFile.getAbsolutePath());
			String versionName="1.0";		
			PackageManager manager = XMDDApplication.this.getPackageManager();
			PackageInfo info;
			String buildtimes=context.getResources().getString(R.string.build_times);
			try {
				info = manager.getPackageInfo(XMDDApplication.this.getPackageName(), 0);
				// Example: version name 2.3.1 and build_times 57 give 2.3.1.57. If the lookup
				// fails, the prefix is 1.0 instead, giving 1.0.57.
				versionName=info.versionName+"."+buildtimes;	
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				versionName="1.0."+buildtimes;
			}
			String id=XMDDContext.getInstance().getmOwnerInfo().getmShopID();
			if(TextUtils.isEmpty(id)){
				// An empty shop ID is replaced by a fixed string of eleven zeros, so the upload
				// always carries an ID.
				id="00000000000";
			}
			HTTPServer.LogUpload(upLoadFile.getAbsolutePath(),versionName,id,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					ToastHelper.showShort("成功："+response.toString());
				}
				@Override
				public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					ToastHelper.showShort("失败："+statusCode);
				}
			});
		}
	}

}
