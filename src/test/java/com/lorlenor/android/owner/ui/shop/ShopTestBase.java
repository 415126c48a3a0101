package com.lorlenor.android.owner.ui.shop;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.http.BaseSignRsp;
import com.lorlenor.android.owner.http.JsonSignRspHandler;
import com.lorlenor.android.owner.httprsp.TokenGetRsp;
import com.lorlenor.android.owner.httpserver.HTTPServer;

import org.apache.http.Header;

import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the shop screen tests. */
public abstract class ShopTestBase extends AppTestSupport {

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String token(String shop) {
		final String[] token = {null};
		HTTPServer.TokenGet(shop, new JsonSignRspHandler() {
			@Override
			public void onSignSuccess(int s, Header[] h, BaseSignRsp r) {
				token[0] = ((TokenGetRsp) r).getToken();
			}
		});
		await(() -> token[0] != null);
		return token[0];
	}

	/** Row i of the list as the list draws it, below its header rows. */
	static View row(ListView lv, int i) {
		await(() -> lv.getAdapter().getCount() > lv.getHeaderViewsCount() + i);
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	static View row(Activity a, int i) {
		return row((ListView) a.findViewById(R.id.list), i);
	}

	static int rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.list);
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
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
