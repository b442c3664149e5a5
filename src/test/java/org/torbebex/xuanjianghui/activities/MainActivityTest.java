/*
 * Covers the main child A0: the talk list grouped by day, reloading after a failed load, the three
 * filter drop-downs and paging through the footer. Expected counts come from the talks served by
 * AppRunner.server(), and every adapter count includes one footer row, so 30 talks show as 31.
 * Loading runs on app threads; AppRunner.waitFor polls for a condition, and waitForMessage checks
 * that a result is queued on the screen's handler before the main looper runs it. Helpers read
 * rows as Information and match them back to the served Talk by company name.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.time.Duration;
import java.time.LocalDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;
import org.torbebex.xuanjianghui.stubs.ListingsSite.Talk;

/** Jobs 2 (main screen), 3 (filters), 4 (load more). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static MainActivity main(Activity group) {
		// A0 is the id under which the group's LocalActivityManager holds the main screen.
		return (MainActivity) ((ActivityGroup) group).getLocalActivityManager().getActivity("A0");
	}

	private static int background(ListView list, int row) {
		// Builds a fresh row view and returns the drawable resource its background was created
		// from, which tells which day group the row was styled as.
		return shadowOf(list.getAdapter().getView(row, null, list).getBackground()).getCreatedFromResId();
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Information row(ListView list, int i) {
		return (Information) list.getAdapter().getItem(i);
	}

	private static Talk talk(Information info) throws Exception {
		// Matches by company name only, so the first served talk with that name wins; no match
		// fails the test with the name as message.
		for (Talk t : AppRunner.server().getTalks()) {
			if (t.company.equals(info.companyName)) return t;
		}
		throw new AssertionError(info.companyName);
	}

	@Test
	public void mainListGroupsTalksByDay() throws Exception {
		ListView list = AppRunner.mainList(AppRunner.startApp());
		assertEquals(31, list.getAdapter().getCount()); // 30 rows + footer
		// sample: 5 today, 6 tomorrow, then later
		assertTrue(row(list, 0).holdTime.contains("今天"));
		// Row 0 is today's first talk with the today selector; row 5, first of tomorrow, has the
		// tomorrow selector and row 6 the middle one; row 11, the first later talk, has the
		// moreafter selector.
		assertEquals(R.drawable.main_list__today_selector, background(list, 0));
		assertTrue(row(list, 5).holdTime.contains("明天"));
		assertEquals(R.drawable.main_list_tomorrow_selector, background(list, 5));
		assertEquals(R.drawable.main_list_middle_selector, background(list, 6));
		assertFalse(row(list, 11).holdTime.contains("天"));
		assertEquals(R.drawable.main_list_moreafter_selector, background(list, 11));
	}

	@Test
	public void failedLoadShowsErrorImageAndTapReloads() throws Exception {
		AppRunner.startApp();
		AppRunner.launch(); // a later start, with the site down
		AppRunner.stopServer();
		// Runs a second of main-looper time so the launch is processed before the next started
		// activity is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Activity group = AppRunner.startNext();
		View error = main(group).findViewById(R.id.iv_main_error_image);
		AppRunner.waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main(group).findViewById(R.id.lv_main_informations).getVisibility());

		// Calling server() again brings the site back, so the tap on the error image reloads into
		// the full 31 rows.
		AppRunner.server();
		error.performClick();
		AppRunner.waitFor(() -> error.getVisibility() == View.GONE);
		ListView list = AppRunner.mainList(group);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(31, list.getAdapter().getCount());
	}

	/** Opens a filter's drop-down, picks a row, and waits for the reload. */
	private static void choose(MainActivity main, int button, int choice) throws Exception {
		ListView list = main.findViewById(R.id.lv_main_informations);
		// A filter's reload replaces the adapter, so comparing against the old one tells when the
		// new list has arrived.
		ListAdapter before = list.getAdapter();
		main.findViewById(button).performClick();
		AppRunner.idle();
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		// While the drop-down is open a gray cover lies over the list; both must be gone once a
		// row is picked.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_main_graycover).getVisibility());
		ListView items = popup.getContentView().findViewById(R.id.lv_spinner_list);
		// Picks the row at index choice, passing a view built for that row along with its position
		// and id.
		items.performItemClick(items.getAdapter().getView(choice, null, items), choice, choice);
		AppRunner.waitFor(() -> list.getAdapter() != before);
		assertFalse(popup.isShowing());
		assertEquals(View.GONE, main.findViewById(R.id.tv_main_graycover).getVisibility());
	}

	@Test
	public void filtersReloadBySchoolTimeAndMajor() throws Exception {
		Activity group = AppRunner.startApp();
		MainActivity main = main(group);
		ListView list = AppRunner.mainList(group);
		LocalDateTime now = LocalDateTime.now();

		choose(main, R.id.spn_main_tab_universities, 1); // 华中大: 13 upcoming
		// 13 upcoming talks of that school plus the footer.
		assertEquals(14, list.getAdapter().getCount());
		for (int i = 0; i < 13; i++) {
			assertEquals("华中大", row(list, i).universityName);
			assertTrue(talk(row(list, i)).time.isAfter(now));
		}

		choose(main, R.id.spn_main_tab_time, 1); // 过期信息 of 华中大: 2
		// The time filter applies on top of the school chosen before, so only that school's two
		// past talks remain, plus the footer.
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			assertEquals("华中大", row(list, i).universityName);
			assertTrue(talk(row(list, i)).time.isBefore(now));
		}

		choose(main, R.id.spn_main_tab_majors, 2); // 计算机, all schools, upcoming
		// The expected count is computed from the served talks, keeping those with the major that
		// are still ahead, across every school.
		long expected = AppRunner.server().getTalks().stream()
				.filter(t -> t.majors.contains("计算机") && t.time.isAfter(now)).count();
		assertEquals(expected + 1, list.getAdapter().getCount());
		for (int i = 0; i < expected; i++) {
			assertTrue(talk(row(list, i)).majors.contains("计算机"));
		}
		// Choosing a major resets the school button to its all-schools text.
		assertEquals("所有学校", ((Button) main.findViewById(R.id.spn_main_tab_universities)).getText());

		// a second tap on the button dismisses the drop-down and its cover
		View button = main.findViewById(R.id.spn_main_tab_time);
		button.performClick();
		AppRunner.idle();
		button.performClick();
		AppRunner.idle();
		assertFalse(popup().isShowing());
		assertEquals(View.GONE, main.findViewById(R.id.tv_main_graycover).getVisibility());
	}

	/** Lets the app's threads work, the main looper held, until the screen's handler has the message. */
	static void waitForMessage(Activity screen, int what) throws Exception {
		// Reads the private field named handler by reflection; the test thread sleeps while the
		// main looper is held, so the message is seen queued before it is handled, and the wait
		// gives up after ten seconds.
		Handler handler = ReflectionHelpers.getField(screen, "handler");
		long end = System.currentTimeMillis() + 10000;
		while (!handler.hasMessages(what)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	@Test
	public void footerLoadsNextPageThenNoMore() throws Exception {
		Activity group = AppRunner.startApp();
		ListView list = AppRunner.mainList(group);
		// Position 30 is the footer after 30 rows; tapping it asks for the next page.
		list.performItemClick(null, 30, 30);
		waitForMessage(main(group), 3); // the next page joins the list on the UI thread only
		// Message 3 is queued but not handled yet, so the count is still 31.
		assertEquals(31, list.getAdapter().getCount());
		// The second page adds 13 rows, 30 + 13 + footer = 44, and isGettingData must be false so
		// the load has fully ended.
		AppRunner.waitFor(() -> list.getAdapter().getCount() == 44 && !main(group).isGettingData);
		// Row 30, first of the new page, is styled with the middle selector.
		assertEquals(R.drawable.main_list_middle_selector, background(list, 30));
		// The footer now sits at 43; tapping it finds no more talks and only toasts.
		list.performItemClick(null, 43, 43);
		AppRunner.idle();
		assertEquals(main(group).getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());
		assertEquals(44, list.getAdapter().getCount());
	}

	@Test
	public void failedLoadMoreKeepsRowsAndRetryLoadsThatPage() throws Exception {
		Activity group = AppRunner.startApp();
		ListView list = AppRunner.mainList(group);
		// With the server stopped the footer load fails with a toast and keeps the rows; the
		// finally restores the server even if an assertion fails.
		AppRunner.stopServer();
		try {
			list.performItemClick(null, 30, 30);
			AppRunner.waitFor(() -> !main(group).isGettingData
					&& main(group).getString(R.string.get_web_error).equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(31, list.getAdapter().getCount());
		} finally {
			AppRunner.server();
		}
		// The retry asks for the same page the failed attempt wanted, so row 30 is the 31st
		// upcoming talk and no page is skipped.
		list.performItemClick(null, 30, 30);
		AppRunner.waitFor(() -> list.getAdapter().getCount() == 44 && !main(group).isGettingData);
		assertEquals("长堤汽车零部件有限公司", row(list, 30).companyName); // the 31st upcoming talk
	}
}
