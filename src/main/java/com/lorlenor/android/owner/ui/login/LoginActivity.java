/*
 * Signs a shop owner in through two chained requests. login() checks the fields and calls
 * getToken(), which stores a password-derived key and asks for a token. On success, auth()
 * authenticates with the device's ANDROID_ID, saves the login state, then either opens the
 * password-setting screen or calls finishLogin() to start XMDDHome. The HUD shown in getToken
 * stays up across both requests and is dismissed on every failure path and after auth's response.
 * A full-screen popup offers forgotten-password and forgotten-account flows, the latter through a
 * dialog that can dial a support number.
 */
package com.lorlenor.android.owner.ui.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDAppManager;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.XMDDContext;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.http.MD5Utils;
import com.lorlenor.android.owner.httprsp.AuthByPwdRsp;
import com.lorlenor.android.owner.httprsp.TokenGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.KeyHelper;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

import tonpeUtils.JtangImageHelper;

public class LoginActivity extends BaseActivity{

	/**
	 * Extra key read from the launching intent's extras and passed unchanged to XMDDHome when
	 * login completes.
	 */
	public static final String MIPUSH_DATA = "mipush_extras_data";

	private TextView		mLoginTv;
	private TextView		mProblemTx;
	private EditText		mNumberEt;
	private EditText		mPwdEt;

	/**
	 * Built lazily by initPopupWindow on the first showPopWindow call and then reused; mPopTop,
	 * mPopMid and mPopBot are assigned there, so they stay null until the popup is first opened.
	 */
	private PopupWindow	mPopupWindow	= null;
	private TextView mPopTop;
	private TextView mPopMid;
	private TextView mPopBot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		JtangImageHelper.getInstance().loadImageWithUrl("drawable://" + R.drawable.login_bg, (ImageView) findViewById(R.id.login_bg_img));
		initView();
	}

	@Override
	public void onBackPressed() {
        // Back on this screen calls appExit instead of the default finish.
        XMDDAppManager.getAppManager().appExit(this);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reset/forgot-password screen opened from here can report back with a boolean "login"
        // extra. Only a non-null result carrying true moves on to the home screen; any other
        // result leaves the user on the login form.
        if (requestCode == KeyHelper.APPREQUESTCODE.LOGIN_2_FORGETPWD && data != null && data.getBooleanExtra("login", false)) {
        	finishLogin();
        }
    }

	private void initView() {
		mLoginTv = (TextView) findViewById(R.id.login_tv);
		mProblemTx = (TextView) findViewById(R.id.login_pr_tv);
		mNumberEt = (EditText) findViewById(R.id.login_user_et);
		mPwdEt = (EditText) findViewById(R.id.login_pwd_et);
		
		/**
		 * 账号
		 */
		mNumberEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Next on the account field moves focus to the password field, and returning true
				// consumes the action.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					mPwdEt.requestFocus();
					result = true;
				}
				return result;
			}
		});
		/**
		 * 密码
		 */
		mPwdEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Done on the password field hides the keyboard and then submits through the same
				// login() path as the login button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					login();
					result = true;

				}
				return result;
			}
		});

		// Adds the underline flag to the paint's flags.
		mProblemTx.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mLoginTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(LoginActivity.this, "rp001_3");
				login();
			}
		});
		mProblemTx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(LoginActivity.this, "rp001_3");
				hideSoftKeyBoard();
				showPopWindow();
			}
		});

		mNumberEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				MobclickAgent.onEvent(LoginActivity.this, "rp001_1");
			}
		});
		mPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				MobclickAgent.onEvent(LoginActivity.this, "rp001_2");
			}
		});
	}

	/**
	 * Checks the account before the password and stops at the first empty field, showing a toast
	 * and returning false.
	 */
	private boolean checkNumberPwd() {
		if (TextUtils.isEmpty(mNumberEt.getText().toString())) {
			ToastHelper.showShort("请输入正确的商户账号");
			return false;
		}
		if (TextUtils.isEmpty(mPwdEt.getText().toString())) {
			ToastHelper.showShort("请输入密码");
			return false;
		}
		return true;
	}

	private void login() {
		if (checkNumberPwd()) {
			// The account is trimmed, and the password is reduced to the first ten characters of
			// the MD5Utils.MD5 result. That ten-character string is the key stored by getToken.
			getToken(mNumberEt.getText().toString().trim(), MD5Utils.MD5(mPwdEt.getText().toString()).substring(0, 10));
		}
	}

	private void getToken(String shopID, String md5pwd) {
		showHUD();
		// The key and shop ID are written to HTTPServer and the owner info before the token
		// request is sent. If the request then fails, they remain set.
		HTTPServer.setSKey(md5pwd);
		XMDDContext.getInstance().getmOwnerInfo().setmShopSKey(md5pwd);
		XMDDContext.getInstance().getmOwnerInfo().setmShopID(shopID);
		HTTPServer.TokenGet(shopID,new JsonSignRspHandler() {

			@Override
			public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
				super.onSignSuccess(statusCode, headers, response);
				TokenGetRsp tokenGetRsp = (TokenGetRsp) response;
				// On success the HUD is left showing because auth() continues the flow. A
				// server-side error shows its message and closes the HUD.
				if (tokenGetRsp.isSuccess()) {
					HTTPServer.setToken(tokenGetRsp.getToken());
					auth();
				} else {
					ToastHelper.showShort(tokenGetRsp.getError());
					dismissHUD();
				}
			}

			@Override
			public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
				super.onSignFailure(statusCode, headers, throwable);
				dismissHUD();
			}
		});
		
	}

	private void auth() {
		// ANDROID_ID from the system settings provider is sent as the device identifier for
		// password authentication.
		String deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		HTTPServer.AuthByPwd(deviceID, new JsonSignRspHandler() {

			@Override
			public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
				super.onSignSuccess(statusCode, headers, response);
				final AuthByPwdRsp authByPwdRsp = (AuthByPwdRsp) response;
				// saveTokenAndSkey runs before the branch, so the login is persisted even when the
				// user is sent to set a password first.
				if (authByPwdRsp.isSuccess()) {
					saveTokenAndSkey();
					// A value of 0 opens the reset screen in mode 0 with the bound phone, and its
					// result returns through onActivityResult. Any other value goes straight to
					// the home screen.
					if (authByPwdRsp.getSetpassword() == 0) {
						ToastHelper.showLong("登录成功，请先设置登录密码");
						UIHelper.showLoginResetAndForgetPwdActivity(LoginActivity.this, 0, authByPwdRsp.getBindphone());
					} else {
						ToastHelper.showLong("登录成功");
						finishLogin();
					}
				} else {
					ToastHelper.showShort(response.getError());
				}
				// Reached after both success and server-error responses, so the HUD closes in
				// either case.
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
	 * Starts push, marks the owner as logged in, and copies the token and key from HTTPServer into
	 * the owner info. updateSaveOwnerInfo runs last so it sees all three updated values.
	 */
	private void saveTokenAndSkey() {
		XMDDApplication.getInstance().initXMPush();
		XMDDContext.getInstance().getmOwnerInfo().setmIsLogin(true);
		XMDDContext.getInstance().getmOwnerInfo().setmToken(HTTPServer.getToken());
		XMDDContext.getInstance().getmOwnerInfo().setmShopSKey(HTTPServer.getSKey());
		XMDDContext.getInstance().getmOwnerInfo().updateSaveOwnerInfo();
	}
	
	private void finishLogin() {
		Intent intent = new Intent();
        intent.setClass(LoginActivity.this, XMDDHome.class);
        // Starts the home activity with FLAG_ACTIVITY_NEW_TASK and the push extra, then finish()
        // removes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MIPUSH_DATA, getMIPushExtrasData());
        startActivity(intent);
        finish();
	}
	
	
	private String getMIPushExtrasData() {
        Bundle bundle = getIntent().getExtras();
        // Returns "" when the intent has no extras, but null when extras exist without this key.
        return bundle != null ? bundle.getString(MIPUSH_DATA) : "";
    }

	/**
	 * The item texts are reset on every show. The window is dimmed to alpha 0.4 while the popup is
	 * open, and the dismiss listener restores alpha 1.
	 */
	private void showPopWindow() {
		if (mPopupWindow == null) {
			initPopupWindow();
		}

		mPopTop.setText("忘记密码");
		mPopMid.setText("忘记账号");

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		// Anchored to mLoginTv with BOTTOM gravity and zero offsets.
		mPopupWindow.showAtLocation(mLoginTv, Gravity.BOTTOM, 0, 0);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private void initPopupWindow() {
		View view = View.inflate(this, R.layout.pop_account_info, null);
		mPopTop = (TextView) view.findViewById(R.id.pop_tv_top);
		mPopMid = (TextView) view.findViewById(R.id.pop_tv_mid);
		mPopBot = (TextView) view.findViewById(R.id.pop_tv_bot);

		// Tapping the popup's backdrop outside the items dismisses it.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		mPopTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				MobclickAgent.onEvent(LoginActivity.this, "rp001_5");
				// Mode 1 with no phone opens the forgot-password flow; the result comes back
				// through onActivityResult.
				UIHelper.showLoginResetAndForgetPwdActivity(LoginActivity.this, 1, null);
			}
		});
		mPopMid.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
				MobclickAgent.onEvent(LoginActivity.this, "rp001_6");
				showForgetAccount();
			}
		});
		// The bottom item only logs an event and closes the popup.
		mPopBot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mPopupWindow != null) {
					MobclickAgent.onEvent(LoginActivity.this, "rp001_7");
					mPopupWindow.dismiss();
				}
			}
		});

		// MATCH_PARENT sizes make the popup cover the whole window. Being focusable,
		// outside-touchable and having a non-null background lets back presses and outside touches
		// dismiss it.
		mPopupWindow = new PopupWindow(this);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation2);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setContentView(view);
	}

	private void showForgetAccount() {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);// 创建Builder
		builder.setTitle("找回账号");
		builder.setMessage("若忘记账号或其他问题请拨打客服电话4000-123-456找回账号，现在拨打电话？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {// 点击事件回调函数
				MobclickAgent.onEvent(LoginActivity.this, "rp001_9");
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(LoginActivity.this, "rp001_8");
				// The positive button logs an event, then asks UIHelper to place the call before
				// closing the dialog.
				UIHelper.callPhone(LoginActivity.this, "4000123456");
				dialog.dismiss();
			}
		});
		// Not cancelable, so only the two buttons close the dialog. The fullscreen flag is applied
		// to the dialog's window before it is shown.
		builder.setCancelable(false);
		AlertDialog alertdialog = builder.create();
		alertdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		alertdialog.show();
	}

	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
