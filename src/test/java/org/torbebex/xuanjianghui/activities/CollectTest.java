/*
 * Robolectric tests that start the app through AppRunner and check collecting. Tapping a row's
 * collect icon on the main list, or the collect button on the details page, must add or remove the
 * talk in InformationDatabase, swap the drawable, show a toast, and set or clear an alarm for
 * 19:00 the evening before. db opens the database on the same application context the app uses, so
 * it sees the app's writes. The static helpers depend on the group's child ids ("A" plus a number)
 * and on AppRunner to run queued work.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.torbebex.xuanjianghui.database.InformationDatabase;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;

/** Job 5: collect from the main list; job 8: details; the rule of the reminder time. */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final InformationDatabase db = new InformationDatabase(app);

	@Test
	public void mainListIconCollectsWithReminderAndUncollects() throws Exception {
		Activity group = AppRunner.startApp();
		ListView list = AppRunner.mainList(group);
		// Alarms set from the main list are read from the AlarmManager shadow of child "A0".
		ShadowAlarmManager alarms = alarms(child(group, "A0"));
		// A row dated after tomorrow, so its 19:00 reminder is still ahead and an alarm is
		// expected.
		int pos = laterRow(list);
		Information info = (Information) list.getAdapter().getItem(pos);
		assertEquals(R.drawable.uncollected_icon, bg(icon(list, pos)));

		icon(list, pos).performClick();
		// Runs the queued work so the toast, the database write and the redrawn icon are in place
		// before the checks.
		AppRunner.idle();
		assertEquals(app.getString(R.string.collect_suc), ShadowToast.getTextOfLatestToast());
		assertTrue(db.isExist(info.companyName, info.universityName));
		assertEquals(R.drawable.collected_icon, bg(icon(list, pos)));
		assertEquals(eveOf(info), at(alarms.peekNextScheduledAlarm().triggerAtTime));

		icon(list, pos).performClick();
		AppRunner.idle();
		assertEquals(app.getString(R.string.uncollect_suc), ShadowToast.getTextOfLatestToast());
		assertFalse(db.isExist(info.companyName, info.universityName));
		assertEquals(R.drawable.uncollected_icon, bg(icon(list, pos)));
		// No pending alarm after uncollecting shows that the reminder was cancelled, not just left
		// to fire.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void reminderIsAt19TheDayBeforeAcrossMonthStartAndNoneForTalkToday() throws Exception {
		Activity group = AppRunner.startApp();
		ListView list = AppRunner.mainList(group);
		ShadowAlarmManager alarms = alarms(child(group, "A0"));
		// The talk is still stored; only the alarm is skipped, which is why hasAlarm is false at
		// index 0 of getAll().
		icon(list, 0).performClick(); // today's talk: the evening before is past
		AppRunner.idle();
		assertNull(alarms.peekNextScheduledAlarm());
		assertFalse(db.getAll().get(0).hasAlarm);

		// Y is two years ahead, so the talk is surely in the future. Row 1's Information is
		// changed in place before the tap, so the app reads Y-01-01 10:00 and must step back
		// across both a month and a year to (Y-1)-12-31 19:00.
		int year = LocalDate.now().getYear() + 2; // as the site would list a talk on 1 January
		((Information) list.getAdapter().getItem(1)).holdTime = year + "-01-01 10:00";
		icon(list, 1).performClick();
		AppRunner.idle();
		assertEquals((year - 1) + "-12-31 19:00", at(alarms.peekNextScheduledAlarm().triggerAtTime));
		assertTrue(db.getAll().get(1).hasAlarm);
	}

	@Test
	public void detailsShowTalkCollectAndShare() throws Exception {
		ListView list = AppRunner.mainList(AppRunner.startApp());
		int pos = laterRow(list);
		Information info = (Information) list.getAdapter().getItem(pos);
		// Tapping the row opens the details page; startNext() returns the activity that was
		// started.
		list.performItemClick(null, pos, pos);
		Activity details = AppRunner.startNext();
		assertEquals(info.companyName, text(details, R.id.tv_details_compny));
		assertEquals(info.universityName, text(details, R.id.tv_details_university));
		assertEquals(info.holdPlace, text(details, R.id.tv_details_address));
		assertEquals(info.holdTime, text(details, R.id.tv_details_holdtime));

		View collect = details.findViewById(R.id.btn_detail_title_collect);
		collect.performClick();
		assertEquals(app.getString(R.string.collect_suc), ShadowToast.getTextOfLatestToast());
		// The details button shows its state through its background: collect_ok_btn when
		// collected, collect_btn when not.
		assertEquals(R.drawable.collect_ok_btn, bg(collect));
		assertTrue(db.isExist(info.companyName, info.universityName));
		assertEquals(eveOf(info), at(alarms(details).peekNextScheduledAlarm().triggerAtTime));
		collect.performClick();
		assertEquals(app.getString(R.string.uncollect_suc), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collect_btn, bg(collect));
		assertFalse(db.isExist(info.companyName, info.universityName));

		details.findViewById(R.id.btn_detail_title_share).performClick();
		// The share popup is looked up through the application shadow rather than the activity.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_details_popup_cancel).performClick();
		assertFalse(popup.isShowing());
	}

	// Steps shared with the other tests of the collection.

	/** The first row of a talk after tomorrow, whose reminder is always ahead. */
	public static int laterRow(ListView list) {
		int i = 0;
		// If every row contained "天", getItem would run past the end of the list and throw.
		while (((Information) list.getAdapter().getItem(i)).holdTime.contains("天")) {
			i++;
		}
		return i;
	}

	/** The collect icon of the row the main list shows at pos. */
	public static View icon(ListView list, int pos) {
		// setSelection makes the row's view exist. getChildAt counts from the first visible row:
		// pos 12 with first visible 10 gives child 2.
		list.setSelection(pos);
		AppRunner.idle();
		return list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.tv_mainlist_collect_icon);
	}

	public static int bg(View view) {
		// Backgrounds are compared by the resource id they were created from, not by the drawable
		// object.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	public static Activity child(Activity group, String id) {
		return ((ActivityGroup) group).getLocalActivityManager().getActivity(id);
	}

	public static ShadowAlarmManager alarms(Activity activity) {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	public static String at(long time) {
		// Formatted in the JVM's default time zone, so the expected strings are local wall-clock
		// times.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** Side menu, entry, then the close animation; returns the child the group shows. */
	public static Activity menu(Activity group, int entry) {
		// The back button opens the side list. The entry index also names the child, so entry 2
		// gives "A2".
		group.findViewById(R.id.maingroup_mainlayout_backbtn).performClick();
		((ListView) group.findViewById(R.id.maingroup_leftlist)).performItemClick(null, entry, entry);
		// One second of main-looper time lets the close animation finish before the child is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return child(group, "A" + entry);
	}

	/** A finger down at 4/5 of the list's width, moved dx to the left, and up. */
	public static void drag(ListView list, float y, int dx) {
		// Example: list width 500 gives x = 400; with dx 150 the finger lifts at 250. A dx of 0 is
		// a plain tap with no move event.
		int x = list.getWidth() * 4 / 5;
		long t = SystemClock.uptimeMillis();
		// All events share down time t, with event times 0, 10 and 20 ms later, so they form one
		// gesture.
		AppRunner.touch(list, t, t, MotionEvent.ACTION_DOWN, x, y);
		if (dx > 0) {
			AppRunner.touch(list, t, t + 10, MotionEvent.ACTION_MOVE, x - dx, y);
		}
		AppRunner.touch(list, t, t + 20, MotionEvent.ACTION_UP, x - dx, y);
		// 500 ms of main-looper time lets the handler messages and animations the drag starts
		// finish running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String eveOf(Information info) {
		// The first ten characters must be a yyyy-MM-dd date. Rows containing "天" do not start
		// that way, which is why laterRow skips them.
		return LocalDate.parse(info.holdTime.substring(0, 10)).minusDays(1) + " 19:00";
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
