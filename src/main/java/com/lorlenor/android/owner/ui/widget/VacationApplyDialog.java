/*
 * Shows a vacation tip dialog in one of two modes: apply mode shows the cancel/submit row, and
 * success mode shows a single acknowledge button. Callers construct it, pick the mode with
 * updateView and may register one listener. Cancel only closes the dialog. Submit and acknowledge
 * close it first and then pass the clicked view to the listener, so the view's id tells which
 * button was pressed.
 */
package com.lorlenor.android.owner.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorlenor.android.owner.R;

public class VacationApplyDialog extends Dialog {

	public static final int DIALOG_STYLE_APPLY = 1001;
	/**
	 * Equals 1002; updateView tells the two modes apart by these values.
	 */
	public static final int DIALOG_STYLE_SUCCESS = DIALOG_STYLE_APPLY + 1;

	private TextView mContentTv;
	
	private View mCancelOrSubmitLayout;
	private View mKnowTv;
	private View mGoToApplyTv;
	
	private Context mContext;
	
	private OnBtnClickListener onBtnClickListener;
	
	public interface OnBtnClickListener {
		public void onBtnClick(View view);
	}
	
	public VacationApplyDialog(Context context) {
		super(context,R.style.JTang_HUD);
		mContext = context;
		initView();
	}

	private void initView() {
		this.setContentView(R.layout.dialog_vacation_apply_tips);
		mContentTv = (TextView) findViewById(R.id.content_tv);

		mCancelOrSubmitLayout = findViewById(R.id.cancel_or_submit_layout);
		mKnowTv = findViewById(R.id.know_tv);
		mGoToApplyTv = findViewById(R.id.goto_apply_tv);
		
		findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.submit_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// The listener is optional; without one, submit just closes the dialog.
				if (onBtnClickListener != null) {
					onBtnClickListener.onBtnClick(v);
				}
			}
		});
		mKnowTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if(onBtnClickListener != null){
					onBtnClickListener.onBtnClick(v);
				}
			}
		});
	}

	/**
	 * Any value other than the two mode constants leaves the text and visibilities as they were.
	 */
	public void updateView(int type) {
		switch (type) {
		case DIALOG_STYLE_APPLY:
			mContentTv.setText(mContext.getString(R.string.vacation_tips_apply));
			mCancelOrSubmitLayout.setVisibility(View.VISIBLE);
			mGoToApplyTv.setVisibility(View.VISIBLE);
			mKnowTv.setVisibility(View.GONE);
			break;
		case DIALOG_STYLE_SUCCESS:
			mContentTv.setText(mContext.getString(R.string.vacation_tips_success));
			mCancelOrSubmitLayout.setVisibility(View.GONE);
			mGoToApplyTv.setVisibility(View.GONE);
			mKnowTv.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces any earlier listener; passing null turns the callbacks off.
	 */
	public void setOnBtnClickLisener(OnBtnClickListener onBtnClickListener){
		this.onBtnClickListener = onBtnClickListener;
	}

}
