/*
 * Runs the main screen: four tab pages in a ViewPager linked to a sliding tab strip. Each fragment
 * is created lazily and kept in a field so that page selection can notify it. On creation the
 * activity builds the views, copies the saved token and signing key into HTTPServer, forwards any
 * push payload from the launching intent to XMDDCMDUtils, and asks the server for the latest
 * version. A newer version leads to an install dialog when its APK is already on disk, or to a
 * download dialog otherwise. Back presses go through a two-press exit guard.
 */
package com.lorlenor.android.owner;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;

import com.lorlenor.android.owner.animation.ZoomOutPageTransformer;
import com.lorlenor.android.owner.astuetz.PagerSlidingTabStrip;
import com.lorlenor.android.owner.download.DownloadProgressDialog;
import com.lorlenor.android.owner.download.DownloadService;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.SystemVersionGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.home.HomeFragment;
import com.lorlenor.android.owner.ui.order.OrderFragment;
import com.lorlenor.android.owner.ui.reward.RewardFragment;
import com.lorlenor.android.owner.ui.shop.ShopFragment;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.lorlenor.android.owner.utils.XMDDCMDUtils;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;

import org.apache.http.Header;

public class XMDDHome extends BaseActivity{
	
	private PagerSlidingTabStrip mTabs;
	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;
	/**
	 * Time of the last back press that showed the exit hint; 0 makes the first press always show
	 * the hint.
	 */
	private long mExitTime=0;
	
	private HomeFragment mHomeFragment;
	private OrderFragment mOrderFragment;
	private ShopFragment mShopFragment;
	private RewardFragment mRewardFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xmdd_shop_home);
		initView();
		initTokenAndSkey();
		showPushActivity();
		checkVersionUpdate();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super keeps the default back handling from finishing
			// the activity; _exit decides instead.
			_exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	private String getMIPushExtrasData(){
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			// Bundle.getString yields null when the key is missing, and callers test the result
			// with TextUtils.isEmpty, which accepts both null and "".
			return bundle.getString("mipush_extras_data");
		}else{
			return "";
		}
	}
	
	private void initView() {

		mViewPager = (ViewPager) findViewById(R.id.view_paper);
		// With four pages, a limit of 4 keeps every page alive, so fragments are not destroyed
		// when swiped away.
		mViewPager.setOffscreenPageLimit(4);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);

		mTabsAdapter = new TabsAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mTabsAdapter);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		
		// Must follow setAdapter, because the strip reads its titles and icons from the pager's
		// adapter.
		mTabs.setViewPager(mViewPager);
		// Page changes are delivered through the strip, which forwards them to
		// delegatePageListener.
		mTabs.setOnPageChangeListener(delegatePageListener);
		setPagerSlidingTabStripProperty(mTabs);
	}
	
	private void setPagerSlidingTabStripProperty(PagerSlidingTabStrip mPagerSlidingTabStrip) {
		// PagerSlidingTabStrip properties
		mPagerSlidingTabStrip.setIconAndText(true);
		mPagerSlidingTabStrip.setShouldExpand(true);
		mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts density-independent units to pixels; for example, at density 2.0 a 1 dp
		// underline becomes 2 px. An indicator height of 0 hides the indicator.
		mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm));
		mPagerSlidingTabStrip.setIndicatorColor(Color.parseColor("#15AC1F"));
		mPagerSlidingTabStrip.setSelectedTextColor(Color.parseColor("#27CAC7"));
		mPagerSlidingTabStrip.setTextColor(Color.parseColor("#B5B5B5"));
		// The pressed icons must follow the tab order in TabsAdapter: home, order, reward, shop.
		mPagerSlidingTabStrip.setSelectedTabIcon(new int[] { R.drawable.ic_home_pressed, R.drawable.ic_order_pressed,
				R.drawable.ic_reward_pressed, R.drawable.ic_shop_pressed });
		
		Log.d("test", "density: " + dm.density + "  dpi: " + dm.densityDpi);
	}
	
	private class TabsAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

		/**
		 * TAB_TITLES and TAB_ICONS are parallel arrays indexed by page position; getCount uses the
		 * title count, so a new tab needs an entry in both.
		 */
		public final String[] TAB_TITLES = new String[] { 
			"首页", "订单","奖励", "店铺"
		};
		public final int[] TAB_ICONS = {
			R.drawable.ic_home_normal, R.drawable.ic_order_normal,R.drawable.ic_reward_normal, R.drawable.ic_shop_normal
		};

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TAB_TITLES[position];
		}

		@Override
		public int getPageIconResId(int position) {
			return TAB_ICONS[position];
		}

		@Override
		public int getCount() {
			return TAB_TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each fragment is created once and stored in an activity field, which lets
			// onPageSelected reach it. Any position above 2 returns the shop page.
			if(position==0){
				if(mHomeFragment==null){
					mHomeFragment=new HomeFragment();
				}
				return mHomeFragment;
			}else if(position==1){
				if(mOrderFragment==null){
					mOrderFragment=new OrderFragment(); 
				}
				return mOrderFragment;
			}else if(position==2){
				if(mRewardFragment==null){
					mRewardFragment=new RewardFragment();
				}
				return mRewardFragment;
			}else{
				if(mShopFragment==null){
					mShopFragment=new ShopFragment();
				}
				return mShopFragment;
			}
		}
		
	}
	
	private ViewPager.OnPageChangeListener delegatePageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			Log.d("OnPageChangeListener", "onPageSelected"+position);
			// The null checks skip pages whose fragment has not been created yet. Each tab except
			// reward records an analytics event before the fragment is told it was selected.
			if(position==0&&mHomeFragment!=null){
				MobclickAgent.onEvent(XMDDHome.this, "rp101_1");
				mHomeFragment.onFragmentOnSelect(position);
			}else if(position==1&&mOrderFragment!=null){
				MobclickAgent.onEvent(XMDDHome.this, "rp101_2");
				mOrderFragment.onFragmentOnSelect(position);
			}else if(position==2&&mRewardFragment!=null){
				mRewardFragment.onFragmentOnSelect(position);
			}else if (position == 3 && mShopFragment != null) {
				MobclickAgent.onEvent(XMDDHome.this, "rp101_3");
				mShopFragment.onFragmentOnSelect(position);
			}
		}
	};
	
	private void initTokenAndSkey(){
		//读取token和skey
		if(XMDDContext.getInstance().getmOwnerInfo().ismIsLogin()){
			HTTPServer.setToken(XMDDContext.getInstance().getmOwnerInfo().getmToken());
			HTTPServer.setSKey(XMDDContext.getInstance().getmOwnerInfo().getmShopSKey());
		}
	}
	
	private void showPushActivity(){
		String miPushData=getMIPushExtrasData();
		// Runs only for a logged-in owner with a non-empty payload, and the payload is handled
		// against the app manager's current activity.
		if(XMDDContext.getInstance().getmOwnerInfo().ismIsLogin() && !TextUtils.isEmpty(miPushData)){
			XMDDCMDUtils.handleProtocol(XMDDAppManager.getAppManager().currentActivity(), miPushData);
		}
	}
	
	private void checkVersionUpdate() {

		final String versionName=XMDDApplication.getInstance().getVersion();
		
		HTTPServer.SystemVersionGet(versionName,"Android"+Build.VERSION.RELEASE, new JsonSignRspHandler(){
			@Override
			public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
				super.onSignSuccess(statusCode, headers, response);
				// A failed response shows its error text; a successful response with no newer
				// version does nothing.
				if(response.isSuccess()){
					SystemVersionGetRsp rsp = (SystemVersionGetRsp)response;
					// Versions are compared part by part as numbers (1.10.0 is after 1.9.0). An
					// update is offered only when the server version comes after the installed
					// one.
					if(!TextUtils.isEmpty(rsp.getVersion()) && compareVersion(rsp.getVersion(), versionName)>0){
						// If the APK for that version is already on disk, installing is offered
						// instead of downloading again. A mandatory flag of 1 turns canBack to
						// false.
						File apk=DownloadService.getApkFile(rsp.getVersion());
						if(apk.exists()){
							showNewInstallDialog(rsp.getVersion(), rsp.getUpdateinfo(), rsp.getMandatory()==1?false:true);
						}else{
							showUpdateDialog(rsp.getVersion(), rsp.getUpdateinfo(), rsp.getLink(), rsp.getMandatory()==1?false:true,rsp.getMD5());
						}
					}
				}else{
					ToastHelper.showShort(response.getError());
				}
			}
			
			@Override
			public void onSignFailure(int statusCode,
					Header[] headers, Throwable throwable) {
				super.onSignFailure(statusCode,
						headers, throwable);
			}
		});
	}
	
	private void showUpdateDialog(final String version,String message,final String newUrl,final boolean canBack,final String md5){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		AlertDialog dialog=builder.setTitle("检测到新版本")
                .setMessage(message)
                .setPositiveButton("立即升级",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            	// The download dialog receives its url, version, isCanBack and md5
                            	// through arguments read under these keys.
                            	DownloadProgressDialog d = new DownloadProgressDialog();
                        		Bundle b = new Bundle();
                        		b.putString("url", newUrl);
                        		b.putString("version", version);
                        		b.putBoolean("isCanBack", canBack);
                        		b.putString("md5", md5);
                        		d.setArguments(b);
                        		d.show(getSupportFragmentManager(), null);
                            }
                        }).setNegativeButton(
                			canBack?"稍后再说":"",null)
                .setCancelable(canBack).create();
		// The version check answers asynchronously, so the activity may already be finishing;
		// showing is skipped in that case.
		if(!isFinishing()){
			dialog.show();
		}
		
	}
	
	private void _exit() {
		// Example: a hint at t=10000 ms followed by a press at 11500 ms (gap 1500, not over 2000)
		// exits. A press at 12500 ms instead shows the hint again and resets the time.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			ToastHelper.showLong("再按一次退出程序");
			mExitTime = System.currentTimeMillis();
		} else {
			MiPushClient.clearNotification(getApplicationContext());
			// Notifications are cleared before the app manager exits the app.
			XMDDAppManager.getAppManager().appExit(this);
		}
	}
	
	public static int compareVersion(String a, String b){
		String[] x=a.split("\\."), y=b.split("\\.");
		for(int i=0; i<Math.max(x.length, y.length); i++){
			// Missing parts, and parts that are not 1 to 9 digits, count as 0. The 9-digit limit
			// keeps parseInt and the subtraction inside int range. Example: "1.10" against "1.9.0"
			// gives 1-1=0, then 10-9=1, so it returns 1.
			int d=(i<x.length && x[i].matches("\\d{1,9}") ? Integer.parseInt(x[i]) : 0)-(i<y.length && y[i].matches("\\d{1,9}") ? Integer.parseInt(y[i]) : 0);
			if(d!=0){
				return d;
			}
		}
		// Every part matched, for example "1.2" against "1.2.0", so the versions count as equal.
		return 0;
	}
	
}
