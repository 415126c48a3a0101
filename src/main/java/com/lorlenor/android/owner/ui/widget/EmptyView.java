/*
 * Shows a placeholder image and message when loaded data is empty. The placeholder layout is
 * inflated once, at construction, and is attached to this layout only when showEmpty is first
 * called. mIsAdd stops repeated calls from adding the child twice, and dismissEmpty detaches it
 * and clears the flag so a later showEmpty adds it back.
 */
package com.lorlenor.android.owner.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenor.android.owner.R;

/**
 * 数据加载为空时显示的view
 *
 */
public class EmptyView extends LinearLayout {

	private ImageView mImg = null;
	private TextView mTextView = null;

	private View mView = null;

	private boolean mIsAdd = false;

	public EmptyView(Context context) {
		super(context);
		initView();
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflated with no parent, so its layout params come from the addView call below.
		mView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
		mImg = (ImageView) mView.findViewById(R.id.view_empty_img);
		mTextView = (TextView) mView.findViewById(R.id.view_empty_tv);
	}

	private void addView() {
		if (mIsAdd)
			return;
		mIsAdd = true;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The top margin equals the title bar dimension, which keeps the placeholder below that
		// bar.
		layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.top_titlebar_left_img_wh), 0, 0);
		layoutParams.gravity = Gravity.CENTER;
		addView(mView, layoutParams);
	}

	/**
	 * 填充视图
	 */
	public void showEmpty(String showString) {
		addView();
		if (mTextView != null) {
			mTextView.setText(showString);
		}
	}

	public void showEmpty(String showString, String color) {
		addView();
		if (mTextView != null) {
			mTextView.setText(showString);
			// Color.parseColor throws IllegalArgumentException for a string it does not recognise,
			// such as one missing the leading '#'.
			mTextView.setTextColor(Color.parseColor(color));
		}
	}

	/**
	 * 移除视图
	 */
	public void dismissEmpty() {
		removeView(mView);
		mIsAdd = false;
	}
}
