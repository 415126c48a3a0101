/*
 * Splash screen that waits one second, then opens the home screen if the owner info held by
 * XMDDContext says the user is logged in, or the login screen otherwise, passes along the push
 * extras string it was launched with, and finishes itself. onCreate makes the window full-screen
 * without a title and creates the Handler; onResume builds and posts the routing Runnable, and
 * onPause and onDestroy cancel it.
 */
package com.lorlenor.android.owner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.lorlenor.android.owner.ui.login.LoginActivity;
import com.umeng.analytics.MobclickAgent;

public class XMDDLaunch extends Activity {
    /**
     * Extras key used both to read push data from the launching intent and to write it onto the
     * intent for the next screen.
     */
    public static final String MIPUSH_DATA = "mipush_extras_data";
    private Runnable mRunnable;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MobclickAgent.updateOnlineConfig(this);
        mHandler = new Handler();
    }

    @Override
    protected void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);

        mRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                if(XMDDContext.getInstance().getmOwnerInfo().ismIsLogin()){
                    intent.setClass(XMDDLaunch.this, XMDDHome.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(MIPUSH_DATA, getMIPushExtrasData());
                }else{
                    intent.putExtra(MIPUSH_DATA, getMIPushExtrasData());
                    intent.setClass(XMDDLaunch.this, LoginActivity.class);
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        };
        // 1000 ms splash delay. onPause and onDestroy remove this runnable, so it runs only while
        // the splash is in front; the next resume posts it again.
        mHandler.postDelayed(mRunnable, 1000);
    }

    @Override
    protected void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(mRunnable != null){
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Returns an empty string when the launching intent carries no extras at all, but null when
     * extras exist without this key, since Bundle.getString returns null for a missing key.
     */
    private String getMIPushExtrasData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            return bundle.getString(MIPUSH_DATA);
        }
        return "";
    }
}
