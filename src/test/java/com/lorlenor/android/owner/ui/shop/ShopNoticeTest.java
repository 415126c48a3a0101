/*
 * Tests the notice screen. Shop 10001's three notices are listed, checked at the first and last
 * position, and no empty view appears. Shop 10004 has no notices and gets the empty text with an
 * empty list. A reply without a notice list parses to an empty list.
 */
package com.lorlenor.android.owner.ui.shop;

import android.widget.ListView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.httprsp.ShopAnnounceGetRsp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopNoticeTest extends ShopTestBase {

	@Test
	public void noticesNewestFirstOrEmptyText() throws Exception {
		ShopNoticeActivity a = open(shopTab("10001"), R.id.shop_notice_ll, ShopNoticeActivity.class);
		assertEquals("公告", text(a, R.id.top_title));
		ListView list = a.findViewById(R.id.list);
		// The first position must hold the latest notice and position 2 the oldest.
		await(() -> list.getAdapter().getCount() == 3);
		assertEquals("清明节期间平台正常结算，请各商户合理安排营业时间。", text(list.getAdapter().getView(0, null, list), R.id.shop_message_info));
		assertEquals("欢迎使用商户端，如有问题请联系客服 4000-000-000。", text(list.getAdapter().getView(2, null, list), R.id.shop_message_info));
		// Posted work gets a second to run, so an empty view added late would be caught too.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With notices present the empty view is never added to the screen.
		assertNull(a.findViewById(R.id.view_empty_tv));

		login("10004", "123456");
		// After switching login to shop 10004, which has no notices, the screen is built directly.
		ShopNoticeActivity none = Robolectric.buildActivity(ShopNoticeActivity.class).setup().get();
		assertEquals("暂无公告", emptyText(none));
		assertEquals(0, ((ListView) none.findViewById(R.id.list)).getAdapter().getCount());
		// A reply with only a result code must give an empty list, not fail.
		assertTrue(new ShopAnnounceGetRsp(new JSONObject("{\"rc\":0}")).getAnnounce().isEmpty());
	}
}
