/*
 * Tests the feedback screen reached through the shop's about screen. Sending with no text only
 * shows a prompt toast and keeps the screen open. Sending typed text shows the success toast and
 * finishes the screen.
 */
package com.lorlenor.android.owner.ui.shop;

import android.widget.EditText;

import com.lorlenor.android.owner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShopFeedbackTest extends ShopTestBase {

	@Test
	public void emptyIsRefusedTextIsSentAndScreenCloses() {
		ShopAboutActivity about = open(shopTab("10001"), R.id.shop_about_ll, ShopAboutActivity.class);
		ShopFeedbackActivity f = open(about, R.id.shop_feedback_ll, ShopFeedbackActivity.class);
		assertEquals("意见反馈", text(f, R.id.top_title));
		// No text has been typed yet, so the send button must refuse without closing the screen.
		f.findViewById(R.id.feeback_tv).performClick();
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());

		((EditText) f.findViewById(R.id.fee_context_et)).setText("希望能按月导出订单");
		f.findViewById(R.id.feeback_tv).performClick();
		// Sending goes through the server, so the test waits for the success toast before checking
		// that the screen is finishing.
		awaitToast("您的意见已成功反馈");
		assertTrue(f.isFinishing());
	}
}
