/*
 * Base screen class that registers each activity with the app-wide activity manager on creation.
 * On destruction it cancels the activity's HTTP requests and asks the manager to finish it. It
 * reports resume and pause to the analytics agent. It also gives subclasses a loading HUD, a
 * lazily added empty-state overlay, a session alert that leads back to login, an update-install
 * prompt and a log-upload prompt. The HUD and the dialogs are held in fields, so a new one either
 * replaces the current one or is blocked by it.
 */
package com.lorlenor.android.owner.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDAppManager;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.download.DownloadService;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.ui.login.LoginActivity;
import com.lorlenor.android.owner.ui.widget.EmptyView;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.umeng.analytics.MobclickAgent;

import tonpeWidget.JtangHUD;

public class BaseActivity extends FragmentActivity {

	/**
	 * Currently shown loading HUD, or null. Each show call dismisses the previous HUD first, so
	 * only one is held.
	 */
	private JtangHUD mHud = null;

	private EmptyView mEmptyView = null;
	
	
	/**
	 * Non-null while the session alert is showing. Its dismiss listener clears it so that a later
	 * showAlert can show the alert again.
	 */
	private AlertDialog mAlertDialog;
	private AlertDialog mLogDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Log.d(this.getClass().getSimpleName(), "onCreate");
		Log.d(this.getClass().getSimpleName(), toString());
		
		XMDDAppManager.getAppManager().addActivity(this);
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		Log.d(this.getClass().getSimpleName(), "onLowMemory");
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		MobclickAgent.onResume(this);
		
		Log.d(this.getClass().getSimpleName(), "onResume");
	}

	@Override
	protected void onPause() {
		
		super.onPause();
		
		MobclickAgent.onPause(this); 
		
		Log.d(this.getClass().getSimpleName(), "onPause");
	}

	@Override
	protected void onDestroy() {
		
		// HTTP requests for this activity are canceled only if the app manager still finds it.
		if (XMDDAppManager.getAppManager().findActivity(this)) {
			HTTPServer.cancelRequests(this);
		}
		
		mEmptyView = null;

		XMDDAppManager.getAppManager().finishActivity(this);
	
		Log.d(this.getClass().getSimpleName(), "onDestroy");
		
		// The HUD is dismissed before super.onDestroy, while the activity's window still exists.
		dismissHUD();
		

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		Log.d(this.getClass().getSimpleName(), "onSaveInstanceState data:" + outState.toString());
		
	}

	/**
	 * Builds the empty-state view once and lays it full screen over the content through
	 * addContentView. Later calls reuse it.
	 */
	private void initEmptyView() {
		if (mEmptyView == null) {
			mEmptyView = new EmptyView(this);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			mEmptyView.setLayoutParams(params);
			addContentView(mEmptyView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Shows the empty state after 300 ms on the main thread. By then the activity may be
	 * finishing, which showEmpty checks.
	 */
	public void showEmptyDelayed(final String message) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				showEmpty(message);
			}
		}, 300);
	}

	private void showEmpty(String message) {
		if (!this.isFinishing()) {
			if (mEmptyView == null) {
				initEmptyView();
			}
			mEmptyView.showEmpty(message);
		}
	}

	public void dismissEmpty() {
		if (mEmptyView != null) {
			mEmptyView.dismissEmpty();
		}
	}

	/**
	 * Replaces any current HUD with a cancelable one that uses the default loading text. Nothing
	 * new is shown if the activity is finishing.
	 */
	public void showHUD() {

		if (mHud != null) {
			mHud.dismiss();
			mHud = null;
		}

		if (!isFinishing()) {
			mHud = JtangHUD.show(this,
					this.getString(R.string.hud_loading), true);
		}
	}

	public void showHUD(String message, boolean cancelable) {

		if (mHud != null) {
			mHud.dismiss();
			mHud = null;
		}
		if (!isFinishing()) {
			mHud = JtangHUD.show(this, message, cancelable);
		}
	}

	/**
	 * With no HUD shown, this just leaves the field null.
	 */
	public void dismissHUD() {
		if (mHud != null) {
			mHud.dismiss();
		}
		mHud = null;
	}
	
	/**
	 * Returns whether this activity is the root of its task, not whether it is visible on screen.
	 */
	public boolean isForeground() {
		return isTaskRoot();
	}
	
	public void showAlert(String message) {

		Log.d(this.getClass().getSimpleName(), "showAlert");
		
		// A second call while the alert is up does nothing. The alert cannot be canceled, so the
		// user must press its button.
		if (!isFinishing() && mAlertDialog==null) {

			mAlertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_tip)
					.setMessage(message)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// Unless this screen is the login activity, confirming opens login
								// and then calls finishAllActivity on the app manager.
								if (!(BaseActivity.this instanceof LoginActivity)) {

									UIHelper.showLoginActivity(BaseActivity.this);

									XMDDAppManager.getAppManager().finishAllActivity();
								}

								dialog.dismiss();

							}
						})
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						mAlertDialog = null;
					}
				})
				.setCancelable(false).show();
		}
	}
	/**
	 * Shows an install prompt for the APK file that DownloadService returns for this version. When
	 * canBack is false, the dialog cannot be cancelled and the app exits once the installer has
	 * been started.
	 */
	public void showNewInstallDialog(final String version, String message, final boolean canBack) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("发现新版本 " + version);
		builder.setMessage(message);
		builder.setPositiveButton("现在安装", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent installAPKIntent = new Intent(Intent.ACTION_VIEW);
				installAPKIntent.setDataAndType(Uri.fromFile(DownloadService.getApkFile(version)),
						"application/vnd.android.package-archive");

				// NEW_TASK plus the URI read and write grants are added so the package installer
				// can open the file URI.
				installAPKIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				installAPKIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				installAPKIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				BaseActivity.this.startActivity(installAPKIntent);

				if (!canBack) {
					XMDDAppManager.getAppManager().appExit(BaseActivity.this);
				}
			}
		});
		builder.setCancelable(canBack);
		if (!isFinishing()) {
			builder.show();
		}
	}
	
	/**
	 * Reuses one log-upload dialog until it is dismissed. Confirming sends a local broadcast with
	 * the upload action to whatever receiver is registered for it.
	 */
	public void showLogDialog() {
		
		if (mLogDialog==null) {
			
			mLogDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_title_tip)
				.setMessage("是否上传日志文件！")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(XMDDApplication.getInstance());
						
						Intent intent = new Intent("com.lorlenor.o2o.uploadlogreceiver");
						
						localBroadcastManager.sendBroadcast(intent);
						
					}
				})
				.create();
			
			// Clearing the field on dismiss makes the next call build a new dialog instead of
			// reshowing this one.
			mLogDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					mLogDialog = null;
				}
			});
		}
		if (!mLogDialog.isShowing()) {
			
			mLogDialog.show();
		}
		
	}
}
