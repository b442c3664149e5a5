/*
 * Covers the collection child A1: rows collected from the main list, deleting by a left swipe, and
 * the alarm icon that clears a reminder or opens a date and time dialog. openCollection collects
 * two talks, opens menu entry 1 and waits for both rows, leaving group, collection and list in
 * fields for the tests. db reads the same InformationDatabase the app writes, so each action is
 * checked in storage as well as on screen. drag, icon, bg, alarms, at, laterRow and menu come from
 * CollectTest.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torbebex.xuanjianghui.activities.CollectTest.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.torbebex.xuanjianghui.database.InformationDatabase;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;

/** Job 13: my collection (side menu entry 1). */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

	/**
	 * Opened on the test application's context, so it sees the rows the screens store.
	 */
	private final InformationDatabase db = new InformationDatabase(RuntimeEnvironment.getApplication());
	private Activity group;
	private Activity collection;
	private ListView list;

	/** Collects a talk of today (no reminder, its evening before is past) and a later one (with one). */
	private void openCollection() throws Exception {
		group = AppRunner.startApp();
		ListView main = AppRunner.mainList(group);
		int later = laterRow(main);
		icon(main, 0).performClick();
		icon(main, later).performClick();
		collection = menu(group, 1);
		assertTrue(collection instanceof MyCollectionActivity);
		list = collection.findViewById(R.id.lv_mycollection_informations);
		// Rows appear only after the collection loads, so the test waits until both are laid out.
		AppRunner.waitFor(() -> list.getChildCount() == 2);
		TextView company = list.getChildAt(1).findViewById(R.id.tv_collection_list_company);
		// The second row is the later talk, so its company must match that main-list row.
		assertEquals(((Information) main.getAdapter().getItem(later)).companyName, company.getText().toString());
	}

	@Test
	public void swipeLeftPastHalfDeletesTalk() throws Exception {
		openCollection();
		View row = list.getChildAt(1);
		drag(list, row.getBottom() + 10, row.getWidth() * 3 / 5); // below the last row: no row moves
		assertEquals(2, db.getAll().size());
		float y = row.getTop() + row.getHeight() / 2;
		// A third of the width is less than half, so the row snaps back and nothing is deleted.
		drag(list, y, row.getWidth() / 3);
		assertEquals(2, db.getAll().size());

		// Three fifths passes half the width, so the later talk is removed from both list and
		// database.
		drag(list, y, row.getWidth() * 3 / 5);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, db.getAll().size());
		assertFalse(db.getAll().get(0).hasAlarm); // today's talk stays

		drag(list, list.getChildAt(0).getHeight() / 2, 0); // a tap on it opens its details
		// A drag of zero distance acts as a tap: the row stays and DetailsActivity is started.
		assertEquals(1, db.getAll().size());
		assertEquals(DetailsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alarmIconCancelsReminderOrSetsChosenTime() throws Exception {
		openCollection();
		// The later talk was collected with a reminder, so its clock shows on; a click cancels it
		// in the database as well.
		assertEquals(R.drawable.clock_on, bg(clock(1)));
		click(clock(1));
		assertEquals(R.drawable.clock_off, bg(clock(1)));
		assertFalse(db.getAll().get(1).hasAlarm);

		click(clock(0)); // the dialog opens on the evening before, which is past
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_time_dialog_ok).performClick();
		assertEquals(collection.getString(R.string.set_time_passed), ShadowToast.getTextOfLatestToast());
		// A past time is refused with a toast and no alarm is scheduled.
		assertNull(alarms(collection).peekNextScheduledAlarm());

		click(clock(0));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Next year is surely in the future; DatePicker months count from 0, so month 5 on day 1
		// at 8:30 gives the expected -06-01 08:30.
		int year = LocalDate.now().getYear() + 1;
		((DatePicker) dialog.findViewById(R.id.dp_time_dialog_datepicker)).updateDate(year, 5, 1);
		((TimePicker) dialog.findViewById(R.id.tp_time_dialog_timepicker)).setHour(8);
		((TimePicker) dialog.findViewById(R.id.tp_time_dialog_timepicker)).setMinute(30);
		click(dialog.findViewById(R.id.iv_time_dialog_ok));
		assertFalse(dialog.isShowing());
		assertEquals(year + "-06-01 08:30", at(alarms(collection).peekNextScheduledAlarm().triggerAtTime));
		assertEquals(R.drawable.clock_on, bg(clock(0)));
		assertTrue(db.getAll().get(0).hasAlarm);
	}

	private static void click(View view) {
		view.performClick();
		AppRunner.idle();
	}

	private View clock(int row) {
		// Idles first so redraws from the last click are done before the row's alarm checkbox is
		// looked up.
		AppRunner.idle();
		return list.getChildAt(row).findViewById(R.id.cb_collection_list_alarm_check);
	}
}
