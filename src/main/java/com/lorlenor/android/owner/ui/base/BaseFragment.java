/*
 * Base fragment that logs lifecycle events, locks its host activity to portrait when created, and
 * offers a loading HUD and an empty-state overlay like the base activity's. Subclasses must
 * implement onFragmentOnSelect. The overlay is attached to the fragment's own root view on first
 * use, so it appears only when that root is a FrameLayout or a RelativeLayout.
 */
package com.lorlenor.android.owner.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.ui.widget.EmptyView;
import com.lorlenor.android.owner.utils.JtangLog.Log;

import tonpeWidget.JtangHUD;

public abstract class BaseFragment extends Fragment {

	private JtangHUD mHud = null;

	private EmptyView mEmptyView = null;


	/**
	 * Logs the ID and name of the thread that constructs the fragment.
	 */
	public BaseFragment() {
		super();
		Log.d(this.getClass().getSimpleName(),
				this.getClass().getSimpleName() + "Thread Info: thread id: "
						+ Thread.currentThread().getId() + "\n thread name: "
						+ Thread.currentThread().getName());

	}

	public abstract void onFragmentOnSelect(int index);

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is non-null here because onCreate runs after the fragment is attached. The
		// host activity is locked to portrait.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Log.d(this.getClass().getSimpleName(), "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.d(this.getClass().getSimpleName(), "onCreateView");

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {

		super.onResume();
		Log.d(this.getClass().getSimpleName(), "onResume");
	}

	@Override
	public void onPause() {

		super.onPause();
		Log.d(this.getClass().getSimpleName(), "onPause");
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		Log.d(this.getClass().getSimpleName(), "onDestroy");
	}

	/**
	 * Replaces any current HUD with a new one shown on the host activity.
	 */
	public void showHUD(String message, boolean cancelable) {

		if (mHud != null) {
			mHud.dismiss();
			mHud = null;
		}

		mHud = JtangHUD.show(getActivity(), message, cancelable);
	}

	public void showHUD() {

		if (mHud != null) {
			mHud.dismiss();
			mHud = null;
		}

		mHud = JtangHUD.show(getActivity(), getString(R.string.hud_loading), true);
	}

	public void dismissHUD() {
		if (mHud != null) {
			mHud.dismiss();
		}
		mHud = null;
	}


	/**
	 * If no root view exists yet, or the root is of another type, the overlay is built but not
	 * added. Later calls then reuse that unattached instance.
	 */
	private void initEmptyView() {
		if (mEmptyView == null) {
			mEmptyView = new EmptyView(getActivity());
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			mEmptyView.setLayoutParams(params);

			View rootView = getView();

			if (rootView != null && rootView instanceof FrameLayout) {

				((FrameLayout) rootView).addView(mEmptyView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));

			} else if (rootView != null && rootView instanceof RelativeLayout) {

				((RelativeLayout) rootView).addView(mEmptyView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}
			
		}
	}

	/**
	 * Uses a 500 ms delay on the main thread, longer than the activity's 300 ms.
	 */
	public void showEmptyDelayed(final String message) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				showEmpty(message);
			}
		}, 500);
	}

	private void showEmpty(String message) {

		// Skips the overlay when the fragment is no longer attached to an activity by the time the
		// delayed call runs.
		if (getActivity()!=null) {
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

}
