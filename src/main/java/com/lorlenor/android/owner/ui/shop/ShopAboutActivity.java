/*
 * Shows the shop's About screen, whose rows open feedback, the user agreement page, a
 * customer-service call dialog, a version check and logout. onCreate builds the title bar and the
 * logout button in initView, then wires the remaining rows in setOnClickListener. The version
 * check sends the installed version and OS release to the server and, from the reply, shows one of
 * three dialogs: no update, install, or download. Logout calls the server first and clears local
 * session state only once the server reports success. Both network actions show a loading HUD that
 * every callback dismisses.
 */
package com.lorlenor.android.owner.ui.shop;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDAppManager;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.XMDDContext;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.download.DownloadProgressDialog;
import com.lorlenor.android.owner.download.DownloadService;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.SystemVersionGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.apache.http.Header;

import tonpeUtils.JtangImageHelper;
import tonpeUtils.JtangSharedPreHelper;

public class ShopAboutActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_about);
		// Both listener setups run after setContentView, because they look up views in that
		// layout.
		initView();
		setOnClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		//加载logo
		JtangImageHelper.getInstance().loadImageWithUrl("drawable://" + R.drawable.ic_about_logo, (ImageView) findViewById(R.id.about_logo_img));

		//设置标题
		((TextView)findViewById(R.id.top_title)).setText("关于");
		//设置标题栏右边图标摆放
		findViewById(R.id.top_right_iv).setVisibility(View.INVISIBLE);

		//返回按钮事件
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopAboutActivity.this.finish();
			}
		});
		// Logout goes to the server first; nothing is cleared locally until the reply arrives.
		findViewById(R.id.logout_button_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(ShopAboutActivity.this, "rp310_4");
				loginOut();
			}
		});
	}

	private void setOnClickListener() {
		// Every row except the user agreement row also records a MobclickAgent event under its own
		// id before acting.
		findViewById(R.id.shop_version_update_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(ShopAboutActivity.this, "rp310_2");
				// 检查更新
				checkVersionUpdate();
			}
		});
		findViewById(R.id.shop_feedback_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(ShopAboutActivity.this, "rp310_1");
				UIHelper.showShopFeedbackActivity(ShopAboutActivity.this);
			}
		});
		findViewById(R.id.shop_user_service_ll).setOnClickListener(new View.OnClickListener() {//用户协议
			@Override
			public void onClick(View view) {
				UIHelper.showWebViewActivity(ShopAboutActivity.this,"http://www.app.example/apphtml/shop_license.html");
			}
		});

		findViewById(R.id.shop_service_tele_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MobclickAgent.onEvent(ShopAboutActivity.this, "rp310_3");
				UIHelper.callPhoneWindow(ShopAboutActivity.this, "客服电话", "客服电话:4000-000-000", "4000000000");
			}
		});
	}

	/**
	 * 检查新版本
	 */
	private void checkVersionUpdate() {
		// Every branch of both callbacks reaches dismissHUD, so the HUD never outlives the
		// request.
		showHUD(getString(R.string.hud_loading), true);
		final String versionName = XMDDApplication.getInstance().getVersion();
		// The model is "Android" joined directly to the OS release, for example "Android7.1.1".
		String model = "Android" + Build.VERSION.RELEASE;
		HTTPServer.SystemVersionGet(versionName, model, new JsonSignRspHandler() {
			@Override
			public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
				super.onSignSuccess(statusCode, headers, response);
				// A reply that is not successful only shows its error text; no dialog appears.
				if (response.isSuccess()) {
					SystemVersionGetRsp sysVersion = (SystemVersionGetRsp) response;
					// An empty server version is treated the same as being up to date.
					if (!TextUtils.isEmpty(sysVersion.getVersion())) {
						// A version counts as newer when its first differing dot-separated number
						// is larger, e.g. 1.10.0 after 1.9.0; a missing number counts as 0.
						if (XMDDHome.compareVersion(sysVersion.getVersion(), versionName) > 0) {
							// If a file for that version already exists on disk, the install
							// dialog is offered instead of a new download.
							if (DownloadService.getApkFile(sysVersion.getVersion()).exists()) {
								// mandatory == 1 turns into canBack == false, the same flag that
								// showUpdateDialog receives.
								showNewInstallDialog(sysVersion.getVersion(), sysVersion.getUpdateinfo(), sysVersion.getMandatory() != 1);
							} else {
								// The link and MD5 travel on to the download dialog that the
								// positive button opens.
								showUpdateDialog(sysVersion.getVersion(), sysVersion.getUpdateinfo(), sysVersion.getLink(), !(sysVersion.getMandatory() == 1), sysVersion.getMD5());
							}
						} else {
							showNoUpdateDialog();
						}
					} else {
						showNoUpdateDialog();
					}
				} else {
					ToastHelper.showShort(response.getError());
				}
				dismissHUD();
			}

			@Override
			public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
				super.onSignFailure(statusCode, headers, throwable);
				dismissHUD();
			}
		});
	}

	/**
	 * The dialog's only button closes it.
	 */
	private void showNoUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_tip);
		builder.setMessage("当前已是最新版本！");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		// The reply can arrive after this screen has started finishing, when no dialog can attach.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	private void showUpdateDialog(final String version, final String message, final String newUrl, final boolean canBack, final String md5) {
		// When canBack is false, the negative label is empty and the dialog is not cancelable, so
		// the only choice left is to upgrade. Example: mandatory 1 gives canBack false and
		// setCancelable(false).
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("检测到新版本").setMessage(message).setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The download dialog reads its URL, version, back flag and checksum from these
				// argument keys, so the key strings must match what it expects.
				DownloadProgressDialog d = new DownloadProgressDialog();
				Bundle bundle = new Bundle();
				bundle.putString("url", newUrl);
				bundle.putString("version", version);
				bundle.putBoolean("isCanBack", canBack);
				bundle.putString("md5", md5);
				d.setArguments(bundle);
				d.show(getSupportFragmentManager(), null);
			}
		}).setNegativeButton(canBack ? "稍后再说" : "", null).setCancelable(canBack).create();

		// This uses the same finishing guard as the no-update dialog.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	private void loginOut() {
		showHUD();
		HTTPServer.AuthLogonOut(ShopAboutActivity.this, new JsonSignRspHandler(){
			@Override
			public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
				super.onSignSuccess(statusCode, headers, response);
				if (response.isSuccess())
				{
					// On success, the preference is written first, then push notifications are
					// cleared and push is unregistered, then the owner info is cleared. Only after
					// that does the login screen open.
					JtangSharedPreHelper.getInstance().setValue_apply("",true);
                    MiPushClient.clearNotification(getApplicationContext());
                    MiPushClient.unregisterPush(XMDDApplication.getInstance());
					XMDDContext.getInstance().getmOwnerInfo().clearOwnerInfo();
					UIHelper.showLoginActivity(ShopAboutActivity.this);
					// Finishing the tracked activities after the login screen opens leaves login
					// as the visible screen.
					XMDDAppManager.getAppManager().finishAllActivity();
				}
				else {
					// On a failed reply the session stays as it was; only the error is shown.
					ToastHelper.showShort(response.getError());
				}
				dismissHUD();
			}

			@Override
			public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
				super.onSignFailure(statusCode, headers, throwable);
				dismissHUD();
			}
		});
	}

}
