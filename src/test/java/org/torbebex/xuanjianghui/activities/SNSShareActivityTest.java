/*
 * Reaches the share screen from the first talk's details popup and checks signing in to the four
 * networks, the status text, the 140 character counter, the account switch mode and sending.
 * SnsSite records what each network received, so sends are verified by the statuses and posts it
 * holds; SENT gives each network's success toast in the same order as BOXES and SnsSite.NETWORKS.
 * storeToken writes into the auth_info preferences the share screen reads, so a test can start
 * with a network already signed in. openShare sets the talk field for later assertions.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;
import org.torbebex.xuanjianghui.stubs.SnsSite;

/** Job 11: share a talk to the social networks. */
@RunWith(RobolectricTestRunner.class)
public class SNSShareActivityTest {
	/**
	 * Checkboxes of the four networks, in the same order as SENT and SnsSite.NETWORKS.
	 */
	private static final int[] BOXES = { R.id.cb_snsshare_sina, R.id.cb_snsshare_renren, R.id.cb_snsshare_qq,
			R.id.cb_snsshare_douban };
	private static final String[] SENT = { "消息已发送到新浪微博", "新鲜事已同步到人人网", "状态已发送到QQ空间", "消息已发送到豆瓣广播" };

	private Information talk;

	@Test
	public void signInToEachNetworkThenSendReachesThemAll() throws Exception {
		SnsSite site = AppRunner.server().getSnsSite();
		// Drops whatever the site recorded during earlier tests.
		site.clear();
		Activity share = openShare();
		String text = ((TextView) share.findViewById(R.id.et_snsshare_status)).getText().toString();
		// The status text starts as the talk's description.
		assertEquals(talk.getDescription(), text);
		for (int box : BOXES) {
			signIn(share, box);
			assertTrue(((CheckBox) share.findViewById(box)).isChecked());
		}

		share.findViewById(R.id.btn_snsshare_title_send).performClick();
		// Send first shows a notice whose button must be accepted before anything is posted.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("知道了", notice.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One toast per network, so waiting for four means every send has ended.
		AppRunner.waitFor(() -> ShadowToast.shownToastCount() == 4);
		for (int i = 0; i < 4; i++) {
			assertEquals(List.of(text), site.statuses(SnsSite.NETWORKS[i]));
			assertTrue(SENT[i], ShadowToast.showedToast(SENT[i]));
		}
		assertEquals(AppRunner.server().getAddress() + talk.pageLink, site.posts("qq").get(0).get("url")); // the page OriginalWebActivity opens
	}

	@Test
	public void counterAccountModeNoChoiceAndCancelledSignIn() throws Exception {
		// A stored renren token makes that box checked when the screen opens.
		storeToken("renren", "made-up");
		Activity share = openShare();
		TextView status = (TextView) share.findViewById(R.id.et_snsshare_status);
		TextView counter = (TextView) share.findViewById(R.id.tv_snsshare_status_num);
		// The counter shows length over 140; 141 characters exceed the limit and turn it red,
		// 0xFFFF0000.
		assertEquals(talk.getDescription().length() + "/140", counter.getText().toString());
		status.setText("长".repeat(141));
		assertEquals("141/140", counter.getText().toString());
		assertEquals(0xFFFF0000, counter.getCurrentTextColor());

		CheckBox sina = (CheckBox) share.findViewById(R.id.cb_snsshare_sina);
		CheckBox renren = (CheckBox) share.findViewById(R.id.cb_snsshare_renren);
		assertTrue(renren.isChecked());
		renren.performClick();
		// With no box checked, send only toasts and the screen stays open.
		share.findViewById(R.id.btn_snsshare_title_send).performClick();
		assertEquals("请至少选择一个社交平台", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());

		// Checking sina without a token opens the sign-in screen; leaving it through its return
		// button leaves the box unchecked.
		sina.performClick();
		Activity auth = AppRunner.startNext();
		auth.findViewById(R.id.btn_auth_title_return).performClick();
		AppRunner.returnResult(auth, share);
		assertFalse(sina.isChecked());

		// The change-account button swaps the boxes for per-network buttons, login background
		// where no token is stored and change-id where one is; a second tap swaps them back.
		share.findViewById(R.id.btn_change_auth).performClick();
		View sinaButton = share.findViewById(R.id.btn_snsshare_sina);
		View renrenButton = share.findViewById(R.id.btn_snsshare_renren);
		assertEquals(View.GONE, sina.getVisibility());
		assertEquals(View.VISIBLE, sinaButton.getVisibility());
		assertEquals(R.drawable.snsshare_login, shadowOf(sinaButton.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.snsshare_changeid, shadowOf(renrenButton.getBackground()).getCreatedFromResId());
		share.findViewById(R.id.btn_change_auth).performClick();
		assertEquals(View.VISIBLE, sina.getVisibility());
		assertEquals(View.GONE, sinaButton.getVisibility());
	}

	@Test
	public void refusedTokenShowsFailure() throws Exception {
		// The site refuses this stored token, so the only toast is the douban failure message.
		storeToken("douban", "made-up");
		Activity share = openShare();
		assertTrue(((CheckBox) share.findViewById(R.id.cb_snsshare_douban)).isChecked());
		share.findViewById(R.id.btn_snsshare_title_send).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("消息发送到豆瓣广播失败", ShadowToast.getTextOfLatestToast());
	}

	/** Main list's first row → details → share → social networks. */
	private Activity openShare() throws Exception {
		ListView list = AppRunner.mainList(AppRunner.startApp());
		talk = (Information) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		Activity details = AppRunner.startNext();
		details.findViewById(R.id.btn_detail_title_share).performClick();
		// Share opens a popup whose social networks entry starts the share screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_details_popup_share_to_sns).performClick();
		return AppRunner.startNext();
	}

	/** Checks the box and does the browser's part of the sign-in page it opens. */
	private static void signIn(Activity share, int box) throws Exception {
		share.findViewById(box).performClick();
		Activity auth = AppRunner.startNext();
		WebView web = (WebView) ((ViewGroup) auth.findViewById(R.id.rl_auth_webcontainer)).getChildAt(0);
		// Requests the sign-in URL directly with redirects off, so the Location header holds the
		// callback a browser would follow.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		String location = page.getHeaderField("Location");
		page.disconnect();
		// Handing that URL to the page's WebViewClient completes the sign-in; the auth screen then
		// finishes and its result goes back to the share screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location);
		AppRunner.waitFor(auth::isFinishing);
		AppRunner.returnResult(auth, share);
	}

	private static void storeToken(String network, String token) {
		RuntimeEnvironment.getApplication().getSharedPreferences("auth_info", 0).edit()
				.putString(network + "_access", token)
				.putLong(network + "_expire", System.currentTimeMillis() + 3600000).commit();
	}
}
