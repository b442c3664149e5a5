/*
 * Opens the search screen from the main group's title button and checks searching, paging through
 * the footer, retrying after a failed page, collecting a result and repeating a search on the same
 * screen. Counts follow the served talks whose company name holds the search word, plus one footer
 * row. A failed page load keeps the rows already shown, and the next footer tap asks for that same
 * page again.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.torbebex.xuanjianghui.database.InformationDatabase;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;

/** Job 7: search. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void searchListsLoadsMoreAndCollects() throws Exception {
		Activity group = AppRunner.startApp();
		View open = group.findViewById(R.id.btn_main_title_search);
		open.performClick();
		Activity closed = AppRunner.startNext();
		closed.findViewById(R.id.btn_search_act).performClick(); // empty field: closes
		assertTrue(closed.isFinishing());

		open.performClick();
		Activity search = AppRunner.startNext();
		((EditText) search.findViewById(R.id.et_search_text)).setText("有限公司"); // 36 upcoming
		search.findViewById(R.id.btn_search_act).performClick();
		ListView list = search.findViewById(R.id.lv_search_informations);
		AppRunner.waitFor(() -> list.getAdapter() != null);
		// The first page holds 30 of the 36 matches plus the footer.
		assertEquals(31, list.getAdapter().getCount());
		View progress = search.findViewById(R.id.main_list_footer_progress);
		AppRunner.stopServer(); // a failed load keeps its page for the next tap
		try {
			list.performItemClick(null, 30, 30);
			// The footer's progress hides when the attempt ends, whether it failed or not.
			AppRunner.waitFor(() -> progress.getVisibility() == View.GONE);
			assertEquals(31, list.getAdapter().getCount());
		} finally {
			AppRunner.server();
		}
		list.performItemClick(null, 30, 30);
		MainActivityTest.waitForMessage(search, 3); // the rows join the list on the UI thread only
		assertEquals(31, list.getAdapter().getCount());
		// The remaining six matches join: 36 rows plus the footer is 37.
		AppRunner.waitFor(() -> list.getAdapter().getCount() == 37 && progress.getVisibility() == View.GONE);
		for (int i = 0; i < 36; i++) {
			assertTrue(((Information) list.getAdapter().getItem(i)).companyName.contains("有限公司"));
		}
		// The footer, now at 36, finds nothing more and only toasts.
		list.performItemClick(null, 36, 36);
		AppRunner.idle();
		assertEquals(search.getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());

		// collect the first result
		Information first = (Information) list.getAdapter().getItem(0);
		// A fresh row view is built for the first result; tapping its collect icon stores the talk
		// and marks that Information as collected.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tv_mainlist_collect_icon).performClick();
		AppRunner.idle();
		// Storage is checked by company and school name together.
		assertTrue(new InformationDatabase(search).isExist(first.companyName, first.universityName));
		assertTrue(first.isCollected);
	}

	@Test
	public void secondSearchOnTheSameScreenKeepsOneFooter() throws Exception {
		Activity group = AppRunner.startApp();
		group.findViewById(R.id.btn_main_title_search).performClick();
		Activity search = AppRunner.startNext();
		EditText field = search.findViewById(R.id.et_search_text);
		ListView list = search.findViewById(R.id.lv_search_informations);
		field.setText("集团"); // 1 upcoming
		search.findViewById(R.id.btn_search_act).performClick();
		AppRunner.waitFor(() -> list.getAdapter() != null);
		Object first = list.getAdapter();
		field.setText("化学"); // 4 upcoming
		search.findViewById(R.id.btn_search_act).performClick();
		AppRunner.waitFor(() -> list.getAdapter() != first);
		// A second search must not add another footer; 5 is the four matches plus that one footer.
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(null, 4, 4); // the footer
		AppRunner.idle();
		assertEquals(search.getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());
	}
}
