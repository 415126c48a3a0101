package com.lorlenor.android.owner.ui.shop;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDAppManager;
import com.lorlenor.android.owner.XMDDContext;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.httpserver.HTTPServer;

import org.junit.After;
import org.robolectric.Robolectric;

/** Shop screens' tests: reach them from the shop tab; leave no login behind for the next test class. */
public abstract class ShopTestBase extends AppTestSupport {

	@After
	public void logOutLocally() {
		XMDDContext.getInstance().getmOwnerInfo().clearOwnerInfo();
		HTTPServer.setTokenNull();
		HTTPServer.setSKey("");
		XMDDAppManager.getAppManager().finishAllActivity();
	}

	/** Logs in, opens the home screen on its shop tab and waits for the shop's statistics. */
	static XMDDHome shopTab(String shop) {
		login(shop, "123456");
		XMDDHome home = Robolectric.buildActivity(XMDDHome.class).setup().get();
		((ViewPager) home.findViewById(R.id.view_paper)).setCurrentItem(3);
		await(() -> !text(home, R.id.shop_name_tv).isEmpty());
		return home;
	}

	/** Taps an entry and starts the screen it opens. */
	static <T extends Activity> T open(Activity from, int entry, Class<T> type) {
		from.findViewById(entry).performClick();
		return start(type, nextStarted(from));
	}
}
