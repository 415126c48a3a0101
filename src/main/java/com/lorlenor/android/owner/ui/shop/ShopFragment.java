/*
 * Shows the shop's home tab: income, cash-out and balance totals and the shop name from the
 * statistics endpoint, plus entry rows that open other shop screens through UIHelper, most of them
 * logging an analytics event first. shopIndexInfoGet fetches the statistics. On success,
 * updateShopInfoUI fills the text views and stores the comment tab list and the bound phone that
 * later clicks pass on. The data reloads quietly on every onResume and whenever the tab is
 * selected, and with the HUD when the top-right icon is tapped. initView runs in onCreateView,
 * before onResume starts any request, so the views exist when updateShopInfoUI writes to them.
 */
package com.lorlenor.android.owner.ui.shop;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.ShopIndexGetStatisticsRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseFragment;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.lorlenor.android.owner.ui.common.UIHelper;
import com.lorlenor.android.owner.utils.JtangLog.Log;
import com.lorlenor.android.owner.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class ShopFragment extends BaseFragment{

	/**
	 * Bound in initView and filled by updateShopInfoUI.
	 */
	private TextView mShopCashTv, mShopIncomeTotal, mShopCashRecord,
			mShopBalance, mShopName;
	/**
	 * Bound phone from the last successful reply; null until then, and passed on unchanged to the
	 * password-reset screen.
	 */
	private String mBindPhone = null;
	/**
	 * Comment tab codes built in updateShopInfoUI and handed to the comment screen; null until the
	 * first successful reply.
	 */
	private String[] mTabTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent, so layout params on the root element are not applied.
		View view = inflater.inflate(R.layout.fragment_shop, null);
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume without the HUD, so the totals update quietly after returning
		// from a screen such as cash-out.
		shopIndexInfoGet(false);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View view) {
		view.findViewById(R.id.top_back).setVisibility(View.INVISIBLE);
		TextView tv = (TextView) view.findViewById(R.id.top_title);
		tv.setText("店铺");
		view.findViewById(R.id.top_right_iv).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "rp301_1");
						// A manual refresh is the only path that shows the HUD.
						shopIndexInfoGet(true);
					}
				});
		mShopIncomeTotal = (TextView) view
				.findViewById(R.id.shop_user_income_total_tv);
		mShopCashRecord = (TextView) view
				.findViewById(R.id.shop_user_cash_record_total_tv);
		mShopBalance = (TextView) view.findViewById(R.id.shop_balance_tv);
		mShopName = (TextView) view.findViewById(R.id.shop_name_tv);
		mShopCashTv = (TextView) view.findViewById(R.id.shop_cash_button_tv);
		mShopCashTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "rp301_2");
				UIHelper.showCashActivity(getActivity());
			}
		});
		view.findViewById(R.id.shop_comment_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showShopCommentActivity(getActivity(), mTabTitle);
					}
				});
		view.findViewById(R.id.shop_user_income_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "rp301_4");
						UIHelper.showShopIncomeActivity(getActivity());
					}
				});
		view.findViewById(R.id.shop_user_cash_record_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "rp301_5");
						UIHelper.showShopCashRecordActivity(getActivity(),false);
					}
				});
		view.findViewById(R.id.shop_order_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showShopOrderActivity(getActivity());
					}
				});
		view.findViewById(R.id.shop_info_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "rp301_6");
						UIHelper.showShopInfoManageActivity(getActivity());
					}
				});
		view.findViewById(R.id.shop_suspend_item_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showSuspendActivity(getActivity());
					}
				});
		view.findViewById(R.id.shop_service_item_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "rp301_7");
						UIHelper.showServiceActivity(getActivity());
					}
				});
		view.findViewById(R.id.shop_notice_ll).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(getActivity(), "rp301_8");
						UIHelper.showShopNoticeActivity(getActivity());
					}
				});
		view.findViewById(R.id.shop_reset_password_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "rp301_9");
				// Opens the reset screen with 0 and the bound phone; the phone is null if the
				// statistics have not loaded yet.
				UIHelper.showLoginResetAndForgetPwdActivity(getActivity(), 0, mBindPhone, true);
			}
		});
		view.findViewById(R.id.shop_about_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "rp301_10");
				UIHelper.showShopAboutActivity(getActivity());
			}
		});
	}

	private void updateShopInfoUI(ShopIndexGetStatisticsRsp rsp) {
		// Tab "1" is always present, while "4" and "3" are added, in that order, only when their
		// flag equals 1. Example: hasmr 0 and hasby 1 give ["1", "3"].
		List<String> tabs = new ArrayList<String>();
		tabs.add("1");
		if (rsp.getHasmr() == 1)
			tabs.add("4");
		if (rsp.getHasby() == 1)
			tabs.add("3");
		mTabTitle = tabs.toArray(new String[tabs.size()]);
		// Amounts are formatted with StringUtils.doubleTwoStr before display.
		mShopIncomeTotal.setText(StringUtils.doubleTwoStr(rsp.getIncome()));
		mShopCashRecord.setText(StringUtils.doubleTwoStr(rsp.getCash()));
		mShopBalance.setText(StringUtils.doubleTwoStr(rsp.getBalance()));
		mShopName.setText(rsp.getName());
		mBindPhone = rsp.getBindtel();
	}
	
	/**
	 * Shared by resume, tab selection and manual refresh; the flag only decides whether the HUD is
	 * shown, and both callbacks dismiss it.
	 */
	private void shopIndexInfoGet(boolean isShowHud) {
		if (isShowHud)
			showHUD();
		HTTPServer.ShopIndexGetStatistics(getActivity(), new JsonSignRspHandler() {
			@Override
			public void onSignSuccess(int statusCode, Header[] headers,	BaseSignRsp response) {
				super.onSignSuccess(statusCode, headers, response);
				Log.d("ShopFragment", "ShopIndexGetStatistics success");
				ShopIndexGetStatisticsRsp rsp = (ShopIndexGetStatisticsRsp) response;
				// On an error reply the previous values stay on screen and only a toast is shown.
				if (rsp.isSuccess()) {
					updateShopInfoUI(rsp);
				}else{
					ToastHelper.showShort(response.getError());
				}

				dismissHUD();
			}

			@Override
			public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
				super.onSignFailure(statusCode, headers, throwable);
				Log.d("ShopFragment", "ShopIndexGetStatistics failure");
				// On failure the screen keeps whatever it last displayed.
				dismissHUD();
			}
		});
	}


	/**
	 * Selecting this tab in the host starts the same quiet reload as onResume.
	 */
	@Override
	public void onFragmentOnSelect(int currentFragment) {
		Log.d("shop","onFragmentOnSelect" );
		shopIndexInfoGet(false);

	}
}
