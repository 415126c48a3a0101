/*
 * Lets a shop owner either change the password (mode 0, with the bound phone shown masked) or
 * recover a forgotten one (mode 1, typing a merchant account), in both cases by requesting an SMS
 * verification code and then submitting a new password. In mode 1 the code request is chained
 * behind a token request for the entered account; mode 0 requests the code with whatever token
 * HTTPServer already holds. The resend countdown is kept by the application object, so it outlives
 * this screen; the activity only polls it every 500 ms through a Handler to redraw the button. On
 * success the new password hash becomes the session key, owner info is saved as logged in, and the
 * activity returns RESULT_OK.
 */
package com.lorlenor.android.owner.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDApplication;
import com.lorlenor.android.owner.XMDDContext;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.http.MD5Utils;
import com.lorlenor.android.owner.httprsp.TokenGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.utils.StringUtils;
import com.lorlenor.android.owner.utils.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class LoginResetAndForgetPwdActivity extends BaseActivity {
    // 0: change password, 1: forgotten password
    private int mResetOrForget = 0;
    /**
     * Set from the "fromshop" extra; when true, back navigation is allowed and the phone field is
     * not required for enabling the done button.
     */
    private boolean mFromShop = false;
    /**
     * Only displayed, masked, in mode 0; never sent by this class.
     */
    private String mBindPhone = null;

    private TextView mTitleTv, mGetVcodeTv, mDoneTv, mNoticeTv;

    private EditText mPhoneEt, mVCodeEt, mPwdEt, mRePwdEt;

    /**
     * Maintained by MyTextWatcher; the done button is enabled only when all four are true, with
     * the phone flag waived when mFromShop is set.
     */
    private boolean mIsPhoneNotNull, mIsVCodeNotNull, mIsPwdPass, mIsRePwdPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which branches on mResetOrForget and mFromShop.
        getExtraData();
        setContentView(R.layout.activity_login_reset_forget_pwd);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes polling if the application-wide countdown is still running, for example after
        // the screen was left and reopened mid-countdown.
        checkStartTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling runnable so it no longer touches this activity's views after
        // destruction.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed unless the screen came from the shop or is in forgot mode, matching
        // when initView shows the top back button.
        if (mFromShop || mResetOrForget == 1) {
            super.onBackPressed();
        }
    }

    private Handler mHandler = new Handler();

    // Refreshes the countdown on the verification code button
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            updateTimerUI();
            // Reschedules itself forever, even after the timer reaches 0; only onDestroy stops it,
            // and startTimer and checkStartTimer remove it before posting so a single chain runs.
            mHandler.postDelayed(this, 500);
        }
    };

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.top_title);
        if (mFromShop || mResetOrForget == 1) {
            findViewById(R.id.top_back).setVisibility(View.VISIBLE);
            findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        mGetVcodeTv = (TextView) findViewById(R.id.login_getvcode_tv);
        mDoneTv = (TextView) findViewById(R.id.login_reset_done_tv);
        mNoticeTv = (TextView) findViewById(R.id.login_notice_tv);
        mPhoneEt = (EditText) findViewById(R.id.login_phone_et);
        mVCodeEt = (EditText) findViewById(R.id.login_reset_et_1);
        mPwdEt = (EditText) findViewById(R.id.login_reset_et_2);
        mRePwdEt = (EditText) findViewById(R.id.login_reset_et_3);
        mPhoneEt.addTextChangedListener(new MyTextWatcher(R.id.login_phone_et));
        mVCodeEt.addTextChangedListener(new MyTextWatcher(R.id.login_reset_et_1));
        mPwdEt.addTextChangedListener(new MyTextWatcher(R.id.login_reset_et_2));
        mRePwdEt.addTextChangedListener(new MyTextWatcher(R.id.login_reset_et_3));
        mVCodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The event id depends on the mode; the listener fires on both gaining and losing
                // focus.
                MobclickAgent.onEvent(LoginResetAndForgetPwdActivity.this, mResetOrForget == 0 ? "rp002_2" : "rp003_3");
            }
        });
        mPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MobclickAgent.onEvent(LoginResetAndForgetPwdActivity.this, mResetOrForget == 0 ? "rp002_3" : "rp003_4");
            }
        });
        mPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Uses the forgot-mode id only, since in mode 0 the phone field is disabled.
                MobclickAgent.onEvent(LoginResetAndForgetPwdActivity.this, "rp003_1");
            }
        });

        mGetVcodeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when the application timer reads 0; during a countdown the click does
                // nothing, and updateTimerUI also disables the button then.
                if (XMDDApplication.getInstance().getmTimer() == 0 && mResetOrForget == 0) {
                    MobclickAgent.onEvent(LoginResetAndForgetPwdActivity.this, "rp002_1");
                    startTimer();
                    getVCode();
                } else if (XMDDApplication.getInstance().getmTimer() == 0 && mResetOrForget == 1) {
                    MobclickAgent.onEvent(LoginResetAndForgetPwdActivity.this, "rp003_2");
                    if (TextUtils.isEmpty(mPhoneEt.getText().toString())) {
                        ToastHelper.showShort("请输入商户账号");
                    } else {
                        // The countdown starts before the token request returns, whatever its
                        // outcome.
                        startTimer();
                        getToken(mPhoneEt.getText().toString());
                    }
                }
            }
        });

        mDoneTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginResetAndForgetPwdActivity.this, mResetOrForget == 0 ? "rp002_4" : "rp003_5");
                if (checkInfo()) {
                    // checkInfo toasts the first problem it finds and returns false, so nothing is
                    // sent then.
                    resetPwd(mVCodeEt.getText().toString(), mPwdEt.getText().toString());
                }
            }
        });

        if (mResetOrForget == 0) {
            mTitleTv.setText("修改密码");
            mDoneTv.setText("确      定");
            // This setText runs after the watcher is attached, so it sets mIsPhoneNotNull to true
            // in mode 0.
            mPhoneEt.setText("预留手机：" + StringUtils.hidePhoneMidFourNumber(mBindPhone));
            // Disabled because mode 0 never reads this field; it only shows the masked phone.
            mPhoneEt.setEnabled(false);
        } else {
            mTitleTv.setText("忘记密码");
            mDoneTv.setText("登      录");
            mPhoneEt.setHint("输入商户账号");
            mPhoneEt.setEnabled(true);
        }

    }

    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing keys fall back to mode 0; if there are no extras at all, every field keeps
            // its default (mode 0, not from shop, null phone).
            mResetOrForget = extras.getInt("resetdata", 0);
            mBindPhone = extras.getString("bindphonedata");
            mFromShop = extras.getBoolean("fromshop");
        }
    }

    /**
     * Checks in order: account (mode 1 only), code, password, then equality, e.g. "abc123" against
     * "abc124" gives the mismatch toast. Length is not checked here; the 6 to 32 rule only gates
     * the done button through the watcher.
     */
    private boolean checkInfo() {
        boolean result = false;
        if (mResetOrForget == 0 || !TextUtils.isEmpty(mPhoneEt.getText().toString())) {
            if (TextUtils.isEmpty(mVCodeEt.getText().toString())) {
                ToastHelper.showShort("请输入验证码");
            } else if (TextUtils.isEmpty(mPwdEt.getText().toString())) {
                ToastHelper.showShort("请输入密码");
            } else if (!mRePwdEt.getText().toString().equals(mPwdEt.getText().toString())) {
                ToastHelper.showShort("2次密码输入不一致");
            } else {
                result = true;
            }
        } else {
            ToastHelper.showShort("请输入商户账号");
        }

        return result;
    }

    /**
     * One instance per field, keyed by view id; each change recomputes that field's flag and then
     * re-evaluates the done button from all four flags.
     */
    private class MyTextWatcher implements TextWatcher {
        private int mViewId;

        MyTextWatcher(int id) {
            mViewId = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (mViewId) {
                case R.id.login_phone_et:
                    mIsPhoneNotNull = !StringUtils.isEmpty(s.toString());
                    break;
                case R.id.login_reset_et_1:
                    mIsVCodeNotNull = !StringUtils.isEmpty(s.toString());
                    break;
                case R.id.login_reset_et_2:
                    // Accepts lengths 6 to 32 inclusive: 5 characters gives false, 6 gives true,
                    // 33 gives false.
                    mIsPwdPass = !(s == null || s.length() < 6 || s.length() > 32);
                    break;
                case R.id.login_reset_et_3:
                    mIsRePwdPass = !(s == null || s.length() < 6 || s.length() > 32);
                    break;
                default:
                    break;
            }
            mDoneTv.setEnabled((mFromShop || mIsPhoneNotNull) && mIsVCodeNotNull && mIsPwdPass && mIsRePwdPass);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    private void getToken(String shopID) {
        // The shop id is stored in owner info before the request, whether or not the token fetch
        // succeeds.
        XMDDContext.getInstance().getmOwnerInfo().setmShopID(shopID);
        HTTPServer.TokenGet(shopID, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp rsp) {
                super.onSignSuccess(statusCode, headers, rsp);
                TokenGetRsp tokenGetRsp = (TokenGetRsp) rsp;
                if (tokenGetRsp.isSuccess()) {
                    // Saved in HTTPServer because getVCode and resetPwd both read the token from
                    // there.
                    HTTPServer.setToken(tokenGetRsp.getToken());
                    getVCode();
                } else {
                    ToastHelper.showShort(tokenGetRsp.getError());
                }
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable error) {
                super.onSignFailure(statusCode, headers, error);
            }
        });
    }

    private void getVCode() {
        HTTPServer.VCodeGet(HTTPServer.getToken(), 1, new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp rsp) {
                super.onSignSuccess(statusCode, headers, rsp);
                if (rsp.isSuccess()) {
                    ToastHelper.showShort("验证码发送成功");
                    vCodeEditRequestFocus();
                } else {
                    ToastHelper.showShort(rsp.getError());
                }
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable error) {
                super.onSignFailure(statusCode, headers, error);
            }
        });
    }

    private void resetPwd(String vCode, final String newPwd) {
        // The HUD is dismissed on both failure paths; on success it stays until the activity
        // finishes.
        showHUD();
        // The verification code is sent as the first 10 chars of its MD5
        HTTPServer.PwdUpdate(HTTPServer.getToken(), MD5Utils.MD5(newPwd), MD5Utils.MD5(vCode).substring(0, 10), new JsonSignRspHandler() {
            @Override
            public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp rsp) {
                super.onSignSuccess(statusCode, headers, rsp);
                if (rsp.isSuccess()) {
                    ToastHelper.showShort("修改成功");
                    initMiPush();
                    // The session key is the first 10 characters of the new password's MD5; the
                    // same value is written to owner info here and again below, where it is read
                    // back from HTTPServer.
                    HTTPServer.setSKey(MD5Utils.MD5(newPwd).substring(0, 10));
                    XMDDContext.getInstance().getmOwnerInfo().setmShopSKey(MD5Utils.MD5(newPwd).substring(0, 10));
                    XMDDContext.getInstance().getmOwnerInfo().setmIsLogin(true);
                    XMDDContext.getInstance().getmOwnerInfo().setmToken(HTTPServer.getToken());
                    XMDDContext.getInstance().getmOwnerInfo().setmShopSKey(HTTPServer.getSKey());
                    XMDDContext.getInstance().getmOwnerInfo().updateSaveOwnerInfo();
                    // Stopping the shared countdown means the next visit starts with the code
                    // button enabled.
                    XMDDApplication.getInstance().stopTimer();
                    successFinish();
                } else {
                    ToastHelper.showShort(rsp.getError());
                    dismissHUD();
                }
            }

            @Override
            public void onSignFailure(int statusCode, Header[] headers, Throwable error) {
                super.onSignFailure(statusCode, headers, error);
                dismissHUD();
            }
        });
    }

    private void vCodeEditRequestFocus() {
        mVCodeEt.requestFocus();
        ViewUtil.showIme(mVCodeEt);
    }

    private void initMiPush() {
        // Push is initialised in every case except mode 0 opened from the shop.
        if (mResetOrForget == 1 || (mResetOrForget == 0 && mFromShop == false)) {
            XMDDApplication.getInstance().initXMPush();
        }
    }

    private void successFinish() {
        Intent intent = new Intent();
        // Tells the caller, through the result intent, that the user is now logged in.
        intent.putExtra("login", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Starts the shared countdown, restarts polling, and redraws at once instead of waiting for
     * the first 500 ms tick.
     */
    private void startTimer() {
        XMDDApplication.getInstance().startTimer();
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 500);
        updateTimerUI();
    }

    private void checkStartTimer() {
        // Polling restarts only while the application reports the countdown running; otherwise the
        // button keeps its layout state.
        if (XMDDApplication.getInstance().ismIsTimeing()) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 500);
            updateTimerUI();
        }
    }

    private void updateTimerUI() {
        if (XMDDApplication.getInstance().getmTimer() == 0) {
            mGetVcodeTv.setText("获取验证码");
            mGetVcodeTv.setEnabled(true);
        } else if (XMDDApplication.getInstance().getmTimer() < 10) {
            mGetVcodeTv.setText("剩余0" + XMDDApplication.getInstance().getmTimer() + "秒");
            mGetVcodeTv.setEnabled(false);
        } else {
            mGetVcodeTv.setText("剩余" + XMDDApplication.getInstance().getmTimer() + "秒");
            mGetVcodeTv.setEnabled(false);
        }
    }
}
