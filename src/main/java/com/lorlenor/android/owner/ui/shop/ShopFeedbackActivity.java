/*
 * Lets the user type a feedback message and submit it to the server, closing the screen once the
 * server accepts it. initView wires the back button, the submit button and an analytics event on
 * focus changes of the text field. Submit rejects empty text with a toast before feedBack sends
 * it. feedBack shows the HUD, and both of its callbacks hide it again.
 */
package com.lorlenor.android.owner.ui.shop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httpserver.HTTPServer;
import com.lorlenor.android.owner.ui.base.BaseActivity;
import com.lorlenor.android.owner.ui.common.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;

public class ShopFeedbackActivity extends BaseActivity {

	/**
	 * Feedback text field, read when submit is tapped.
	 */
	private EditText mFeeEd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_feedback);
		initView();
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
		TextView tv = (TextView) findViewById(R.id.top_title);
		tv.setText("意见反馈");
		// INVISIBLE hides the title bar's right icon but keeps its space in the layout.
		findViewById(R.id.top_right_iv).setVisibility(View.INVISIBLE);
		findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mFeeEd = (EditText) findViewById(R.id.fee_context_et);

		findViewById(R.id.feeback_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(ShopFeedbackActivity.this, "rp311_2");
				// Only a completely empty field is rejected; text made only of spaces is sent as
				// it is.
				if (TextUtils.isEmpty(mFeeEd.getText().toString())) {
					ToastHelper.showShort("请输入反馈意见");
				} else {
					feedBack(mFeeEd.getText().toString());
				}
			}
		});
		mFeeEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Fires on both gaining and losing focus, since hasFocus is not checked.
				MobclickAgent.onEvent(ShopFeedbackActivity.this, "rp311_1");
			}
		});
	}

	private void feedBack(String feedbackStr) {
		showHUD();
		HTTPServer.ShopFeedBack(ShopFeedbackActivity.this, feedbackStr, new JsonSignRspHandler() {
			@Override
			public void onSignSuccess(int statusCode, Header[] headers, BaseSignRsp response) {
				super.onSignSuccess(statusCode, headers, response);
				// The activity finishes only on success, so after an error reply the typed text
				// stays for another attempt.
				if (response.isSuccess()) {
					ToastHelper.showShort("您的意见已成功反馈");
					finish();
				} else {
					ToastHelper.showShort(response.getError());
				}
				dismissHUD();
			}

			@Override
			public void onSignFailure(int statusCode, Header[] headers, Throwable throwable) {
				super.onSignFailure(statusCode, headers, throwable);
				// Only the HUD is hidden here; the screen stays open with the text intact.
				dismissHUD();
			}
		});
	}
}
