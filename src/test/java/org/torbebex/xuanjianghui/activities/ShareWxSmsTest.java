/*
 * Opens the first talk of the main list in the details screen, taps share, and checks that each
 * entry of the share popup starts an activity carrying the talk's description: one aimed at the
 * WeChat entry activity, one an SMS compose intent. Both clicks go through the same popup, so it
 * must still answer after its first entry has been used.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;

/** Job 12: share a talk to WeChat and by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ShareWxSmsTest {

	@Test
	public void shareSendsDescriptionToWeChatAndSmsComposer() throws Exception {
		AppRunner.mainList(AppRunner.startApp()).performItemClick(null, 0, 0);
		Activity details = AppRunner.startNext();
		// The expected text is read from the Information that the main list put into the details
		// intent under "information", so the test follows whatever talk row 0 holds.
		String text = ((Information) details.getIntent().getParcelableExtra("information")).getDescription();

		details.findViewById(R.id.btn_detail_title_share).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.tv_details_popup_share_to_wx).performClick();
		Intent wx = next();
		assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
		assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", wx.getComponent().getClassName());
		assertEquals(text, wx.getStringExtra("_wxtextobject_text"));

		popup.getContentView().findViewById(R.id.tv_details_popup_share_to_sms).performClick();
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertEquals(text, sms.getStringExtra("sms_body"));
	}

	/**
	 * Runs pending work through AppRunner.idle() first, so a start queued by the click has
	 * happened, then takes the oldest recorded start off Robolectric's queue, so each call
	 * consumes one intent.
	 */
	private static Intent next() {
		AppRunner.idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
