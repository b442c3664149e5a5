/*
 * Exercises the group's side menu: opening it with the title back button or the back key, dragging
 * the main layer, choosing entries that swap the child on show, and the exit dialog that back
 * raises while the menu is open. Whether the menu is open is read from whether the left ListView
 * is enabled, and the child on show is the first child of the custom layout. settle runs a second
 * of main looper time so posted animations and switches finish before the assertions.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.torbebex.xuanjianghui.stubs.AppRunner;

/** Job 6: side menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityGroupTest {

	private static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Opens the menu with the back key, picks an entry, and returns the child screen shown. */
	private static Activity pick(ActivityGroup group, int entry, String id) {
		ListView side = group.findViewById(R.id.maingroup_leftlist);
		// Back opens the menu when it is closed; the side list being enabled is the sign that it
		// is open.
		group.onBackPressed();
		settle();
		assertTrue(side.isEnabled());
		side.performItemClick(null, entry, entry);
		settle();
		// Picking an entry closes the menu again, so the list is disabled afterwards.
		assertFalse(side.isEnabled());
		Activity child = group.getLocalActivityManager().getActivity(id);
		ViewGroup shown = group.findViewById(R.id.maingroup_mainlayout_customerlayout);
		// The group shows a child by placing that child's decor view first in the custom layout,
		// so identity here proves the switch happened.
		assertSame(child.getWindow().getDecorView(), shown.getChildAt(0));
		return child;
	}

	@Test
	public void menuOpensClosesAndSwitchesScreens() throws Exception {
		// in touch mode the about screen leaves no view focused; the menu opens from there too
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ActivityGroup group = (ActivityGroup) AppRunner.startApp();
		ListView side = group.findViewById(R.id.maingroup_leftlist);
		View search = group.findViewById(R.id.btn_main_title_search);

		group.findViewById(R.id.maingroup_mainlayout_backbtn).performClick();
		settle();
		assertTrue(side.isEnabled());
		// while the menu is shown the layer follows a drag, and lifting the finger closes the menu
		View layer = group.findViewById(R.id.maingroup_mainlayout);
		int left = layer.getLeft();
		long t = SystemClock.uptimeMillis();
		AppRunner.touch(layer, t, t, MotionEvent.ACTION_DOWN, 100, 300);
		AppRunner.touch(layer, t, t + 10, MotionEvent.ACTION_MOVE, 150, 300);
		AppRunner.idle();
		// A move from x 100 to x 150 is 50 pixels, and the layer's left edge follows by the same
		// 50.
		assertEquals(left + 50, layer.getLeft());
		AppRunner.touch(layer, t, t + 20, MotionEvent.ACTION_UP, 150, 300);
		settle();
		assertFalse(side.isEnabled());
		// Lifting the finger closes the menu and puts the layer back at left 0.
		assertEquals(0, layer.getLeft());

		assertTrue(pick(group, 1, "A1") instanceof MyCollectionActivity);
		// The search button hides on the collection screen and shows again only after returning to
		// the main child.
		assertEquals(View.GONE, search.getVisibility());
		assertTrue(pick(group, 2, "A2") instanceof FeedbackActivity);
		assertTrue(pick(group, 3, "A3") instanceof AboutActivity);
		assertTrue(pick(group, 0, "A0") instanceof MainActivity);
		assertEquals(View.VISIBLE, search.getVisibility());
	}

	@Test
	public void backWithMenuOpenAsksToExit() throws Exception {
		Activity group = AppRunner.startApp();
		ListView side = group.findViewById(R.id.maingroup_leftlist);
		group.onBackPressed();
		settle();

		// With the menu open, back raises a three-button dialog: negative keeps the menu open,
		// neutral starts the home screen and closes the menu, positive finishes the group.
		group.onBackPressed();
		AlertDialog stay = ShadowAlertDialog.getLatestAlertDialog();
		stay.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRunner.idle();
		assertFalse(stay.isShowing());
		assertTrue(side.isEnabled());
		assertFalse(group.isFinishing());

		group.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AppRunner.idle();
		// Neutral starts a home intent instead of finishing, so the group is still alive
		// afterwards.
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(side.isEnabled());
		assertFalse(group.isFinishing());

		// The neutral choice closed the menu, so back must reopen it before a second back raises
		// the dialog again.
		group.onBackPressed();
		settle();
		group.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRunner.idle();
		assertTrue(group.isFinishing());
	}
}
