/*
 * Places ImageSpinner and LeftMoveListView by hand on the content view of the group's child "A0",
 * so they inflate with the app's resources and get laid out, then drives them. A spinner click
 * opens a dropdown popup, and an item click there closes it and reaches the listener. A left drag
 * on the list sends message 0 to its handler only past half the width, while a tap still counts as
 * an item click.
 */
package org.torbebex.xuanjianghui.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torbebex.xuanjianghui.activities.CollectTest.*;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torbebex.xuanjianghui.activities.R;
import org.torbebex.xuanjianghui.adapters.MyCollectionListAdapter;
import org.torbebex.xuanjianghui.adapters.SpinnerAdapter;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;

/** Job 17: the two controls no screen places, put on the main screen with the app's resources. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	@Test
	public void imageSpinnerDropsDownListAndForwardsClick() throws Exception {
		Activity main = child(AppRunner.startApp(), "A0");
		ImageSpinner spinner = new ImageSpinner(main);
		((ViewGroup) main.findViewById(android.R.id.content)).addView(spinner);
		// Idling lets layout run, so the views have sizes before they are clicked or dragged.
		AppRunner.idle();
		spinner.setAdapter(new SpinnerAdapter(main, new ArrayList<>(List.of("华中大", "武大"))));
		int[] clicked = { -1 };
		spinner.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);

		spinner.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(R.style.Animation_dropdown, popup.getAnimationStyle());
		((ListView) popup.getContentView().findViewById(R.id.lv_spinner_list)).performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals(1, clicked[0]);
	}

	@Test
	public void leftMoveListSendsZeroAfterSwipePastHalfOnly() throws Exception {
		Activity group = AppRunner.startApp();
		Information talk = (Information) AppRunner.mainList(group).getAdapter().getItem(0);
		Activity main = child(group, "A0");
		List<Integer> sent = new ArrayList<>();
		LeftMoveListView list = new LeftMoveListView(main);
		list.setHandler(new Handler(Looper.getMainLooper(), msg -> sent.add(msg.what)), 320);
		list.setAdapter(new MyCollectionListAdapter(main, new ArrayList<>(List.of(talk)), new Handler()));
		((ViewGroup) main.findViewById(android.R.id.content)).addView(list);
		AppRunner.idle();
		// Drags run along the middle of the first row's height, so they land on row 0.
		float y = list.getChildAt(0).getHeight() / 2;
		List<Integer> clicked = new ArrayList<>();
		list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));

		// A third of the width is short of half, so there is no message, and no item click either,
		// since the move is not a tap.
		drag(list, y, list.getWidth() / 3);
		assertTrue(sent.isEmpty());
		assertTrue(clicked.isEmpty());
		drag(list, y, 0); // a tap
		assertEquals(List.of(0), clicked);
		// Three fifths passes half, so the handler receives what = 0 exactly once.
		drag(list, y, list.getWidth() * 3 / 5);
		assertEquals(List.of(0), sent);
	}
}
