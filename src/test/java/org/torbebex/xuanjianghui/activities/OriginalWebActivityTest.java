/*
 * Follows a main-list row to its details and then to the original page, checking the HTML handed
 * to the page's WebView. With the site up, only the talk's content box reaches
 * loadDataWithBaseURL, without the page's ending blocks or title; with the site down, an empty
 * string is loaded. The finally restores the server for the tests that follow.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;

/** Job 9: a talk's original page. */
@RunWith(RobolectricTestRunner.class)
public class OriginalWebActivityTest {

	@Test
	public void showsTheTalksContentBoxOnly() throws Exception {
		ListView list = AppRunner.mainList(AppRunner.startApp());
		Information info = (Information) list.getAdapter().getItem(2);
		list.performItemClick(null, 2, 2);
		Activity details = AppRunner.startNext();
		details.findViewById(R.id.tv_details_moredetails).performClick();
		Activity web = AppRunner.startNext();
		WebView view = web.findViewById(R.id.wv_original_webview);
		// The page is fetched off the main thread, so the test polls until the WebView has been
		// given data.
		AppRunner.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("sub_conBox") && html.contains(info.companyName + " 宣讲会"));
		// The ending blocks and the title element must be cut away before loading.
		assertFalse(html.contains("sub_end") || html.contains("sub_conEnd") || html.contains("<title>"));
	}

	@Test
	public void siteDownLoadsAnEmptyPage() throws Exception {
		ListView list = AppRunner.mainList(AppRunner.startApp());
		list.performItemClick(null, 2, 2);
		Activity details = AppRunner.startNext();
		AppRunner.stopServer();
		try {
			details.findViewById(R.id.tv_details_moredetails).performClick();
			WebView view = AppRunner.startNext().findViewById(R.id.wv_original_webview);
			AppRunner.waitFor(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
			assertEquals("", shadowOf(view).getLastLoadDataWithBaseURL().data);
		} finally {
			AppRunner.server();
		}
	}
}
