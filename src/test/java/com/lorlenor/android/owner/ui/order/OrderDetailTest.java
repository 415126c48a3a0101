/*
 * Robolectric tests of the order detail screen, run against the test server. Tapping a home list
 * row must show the row's order at once, then fill in the price, the payment type and the rating
 * once details arrive. A push URI naming order 1014 must load an unrated order, while an unknown
 * order id must toast and keep the rating block hidden. A last test checks that JSON nulls for the
 * comment and nickname parse as absent.
 */
package com.lorlenor.android.owner.ui.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;

import com.lorlenor.android.owner.AppTestSupport;
import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.XMDDHome;
import com.lorlenor.android.owner.httprsp.OrderDetailGetRsp;
import com.lorlenor.android.owner.ui.home.HomeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest extends AppTestSupport {

	/** The detail screen a push of t=o for this order id opens. */
	private static OrderDetailInfoActivity openByPush(String id) {
		// The push extra holds a URI with t=o and the order id; home must respond by starting the
		// detail screen with an intent.
		XMDDHome home = Robolectric.buildActivity(XMDDHome.class,
				new Intent().putExtra("mipush_extras_data", "xmdd.owner://j?t=o&id=" + id)).setup().get();
		return start(OrderDetailInfoActivity.class, nextStarted(home));
	}

	@Test
	public void rowShowsOrderAtOnceThenDetailWithRating() {
		login("10001", "123456");
		XMDDHome home = Robolectric.buildActivity(XMDDHome.class).setup().get();
		View page = null;
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) page = f.getView();
		}
		ListView list = page.findViewById(R.id.list);
		await(() -> list.getCount() == 11);
		// The click goes to the row's outer layout, because that view carries the listener.
		list.getAdapter().getView(2, null, list).findViewById(R.id.item_common_order_out_ll).performClick();
		// The activity is only created, and the plate, model, phone and service are checked before
		// any request completes, so they must come from the tapped row's data.
		OrderDetailInfoActivity detail = Robolectric.buildActivity(OrderDetailInfoActivity.class, nextStarted(home)).create().get();
		assertEquals("浙A6B789", text(detail, R.id.order_car_license_number));
		assertEquals("丰田 卡罗拉", text(detail, R.id.order_car_type));
		assertEquals("139****0013", text(detail, R.id.order_detail_user_account));
		assertEquals("精致洗车", text(detail, R.id.order_car_type4));

		View rate = detail.findViewById(R.id.order_detail_rate_in);
		// The rating block becomes visible only after the detail response, which also fills the
		// price breakdown and the payment type.
		await(() -> rate.getVisibility() == View.VISIBLE);
		assertEquals("35 + 5", text(detail, R.id.order_car_type3));
		assertEquals("支付宝", text(detail, R.id.order_pay_type));
		assertEquals("阿强", text(detail, R.id.item_nickname));
		assertEquals("洗得很干净，服务热情", text(detail, R.id.item_comment));
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.item_rank)).getRating(), 0);
		// The comment date must be in yyyy.MM.dd form.
		assertTrue(text(detail, R.id.item_comment_date).matches("\\d{4}\\.\\d{2}\\.\\d{2}"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.item_comment_date).getVisibility());
	}

	@Test
	public void pushLoadsOrderByIdUnratedOrUnknown() {
		login("10001", "123456");
		OrderDetailInfoActivity detail = openByPush("1014");
		await(() -> detail.findViewById(R.id.order_detail_rate_in).getVisibility() == View.VISIBLE);
		assertEquals("浙A12345", text(detail, R.id.order_car_license_number));
		assertEquals("20 + 5", text(detail, R.id.order_car_type3));
		// An unrated order shows the no-review text and hides its date while keeping the date's
		// space.
		assertEquals("该用户暂未发表评价", text(detail, R.id.item_comment));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.item_comment_date).getVisibility());

		OrderDetailInfoActivity unknown = openByPush("999");
		// For an unknown id the failure is toasted, and the rating block stays INVISIBLE.
		awaitToast("订单不存在");
		assertEquals(View.INVISIBLE, unknown.findViewById(R.id.order_detail_rate_in).getVisibility());
	}

	@Test
	public void nullCommentAndNicknameReadAsAbsent() throws Exception {
		// JSON nulls for the comment and nickname must read as Java null, not as the text "null".
		OrderDetailGetRsp r = new OrderDetailGetRsp(new JSONObject("{\"rc\":0,\"order\":{\"comment\":null,\"nickname\":null}}"));
		assertNull(r.getOrder().getComment());
		assertNull(r.getOrder().getNickname());
	}
}
