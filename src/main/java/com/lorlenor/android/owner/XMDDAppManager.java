package com.lorlenor.android.owner;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the open screens (BaseActivity adds itself on create and leaves on destroy).
 */
public class XMDDAppManager {

	private static final XMDDAppManager mInstance = new XMDDAppManager();

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static XMDDAppManager getAppManager() {
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	/** The last added activity still in the stack, or null. */
	public Activity currentActivity() {
		return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
	}

	public boolean findActivity(Activity activity) {
		return mActivities.contains(activity);
	}

	/** Removes it and finishes it, unless it is already finishing or only being recreated. */
	public void finishActivity(Activity activity) {
		mActivities.remove(activity);
		if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}

	/** Finishes every screen and ends the process. */
	public void appExit(Context context) {
		finishAllActivity();
		Process.killProcess(Process.myPid());
	}
}
