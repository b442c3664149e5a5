/*
 * Drives the launch screen through its paths. The first launch keeps the guide up until a left
 * swipe and then opens MainActivityGroup. Later launches hide the guide text and move on after 500
 * ms. With no active network, a dialog shows and its negative button finishes the splash. The
 * second launch relies on the first one's swipe having been remembered within the same test.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.torbebex.xuanjianghui.stubs.AppRunner;

/** Job 1: launch. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void firstUseShowsGuideUntilSwipedLeftThenMainScreen() throws Exception {
		Activity splash = AppRunner.launch();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_splash_text).getVisibility());
		// Two seconds pass and no activity is started, which shows the guide waits for the swipe
		// and not for a timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		AppRunner.swipeLeft(splash.getWindow().getDecorView());
		assertTrue(splash.isFinishing());
		assertTrue(AppRunner.waitForMainList(AppRunner.startNext()) instanceof MainActivityGroup);

		// 以后的启动不再显示引导，500毫秒后进入主界面
		Activity again = AppRunner.launch();
		assertEquals(View.GONE, again.findViewById(R.id.tv_splash_text).getVisibility());
		// 400 ms and then 100 more bracket the 500 ms delay: the splash is not finishing at 400
		// and the main screen has started by 500.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(again.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(AppRunner.waitForMainList(AppRunner.startNext()) instanceof MainActivityGroup);
	}

	@Test
	public void noNetworkShowsDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is the offline case that the splash must answer with a dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = AppRunner.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppRunner.idle();
		assertTrue(splash.isFinishing());
	}
}
