/*
 * Robolectric tests of the shop's service list screen. Each test logs in as a shop and opens
 * ShopServiceActivity directly. One checks each row's name, contract price and original price. The
 * other checks the empty text for a shop with no services.
 */
package com.lorlenor.android.owner.ui.shop;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorlenor.android.owner.R;
import com.lorlenor.android.owner.httprsp.ShopShopServiceGetRsp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopServiceTest extends ShopTestBase {

	private static ShopServiceActivity open() {
		return start(ShopServiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopServiceActivity.class));
	}

	@Test
	public void servicesShowNameAndBothPrices() {
		login("10001", "123456");
		ListView lv = (ListView) open().findViewById(R.id.service_list);
		String[][] expected = {{"普通洗车", "协议价：￥25", "原价：￥40"}, {"小保养", "协议价：￥298", "原价：￥380"}};
		for (int i = 0; i < 2; i++) {
			// Checks rows 0 and 3 (i times 3) and skips the two rows between them; row waits until
			// the adapter holds that row below the headers.
			View r = row(lv, i * 3);
			assertEquals(expected[i][0], text(r, R.id.item_service_name));
			assertEquals(expected[i][1], text(r, R.id.item_service_contract_price));
			assertEquals(expected[i][2], text(r, R.id.item_service_origin_price));
		}
		// The adapter count less the header rows must be four.
		assertEquals(4, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
	}

	@Test
	public void noServicesShowsTheEmptyText() throws Exception {
		login("10004", "123456");
		assertEquals("暂无服务项目", emptyText(open()));
		// A reply holding only rc parses to an empty service list, not null.
		assertTrue(new ShopShopServiceGetRsp(new JSONObject("{\"rc\":0}")).getShopServices().isEmpty());
	}
}
