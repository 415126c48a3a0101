/*
 * A Robolectric check of the home banner's link path for shop 10001. The banner slide that is on
 * screen is tapped, and the started intent must carry a URL on the test server's port ending in
 * /files/promo2.html. That intent then starts BaseWebActivity, whose WebView must have loaded
 * exactly that URL. Pressing the top back button must finish the activity.
 */
package com.lorlenor.android.owner.ui.base;

import android.content.Intent;
import android.webkit.WebView;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTestSupport {

	@Test
	public void bannerLinkOpensPlainWebPageAndBackCloses() {
		login("10001", "123456");
		XMDDHome home = Robolectric.buildActivity(XMDDHome.class).setup().get();
		await(() -> home.findViewById(R.id.viewpager) != null);
		android.support.v4.view.ViewPager pager = home.findViewById(R.id.viewpager);
		// Only the slide whose left edge equals the pager's scroll offset is on screen, so only
		// that one is clicked. Its neighbours also sit in the pager as children.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
		}
		Intent intent = nextStarted(home);
		String url = intent.getStringExtra("data");
		// The URL is built from the test server's port, so the check matches the suffix and not a
		// fixed host.
		assertTrue(url.endsWith(":" + server.port() + "/files/promo2.html"));
		BaseWebActivity web = start(BaseWebActivity.class, intent);
		ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.base_web_wv));
		assertEquals(url, page.getLastLoadedUrl());
		web.findViewById(R.id.top_back).performClick();
		assertTrue(web.isFinishing());
	}
}
