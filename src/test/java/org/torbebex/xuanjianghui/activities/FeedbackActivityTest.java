/*
 * Drives the app through the side menu to reach the feedback and about screens, using
 * CollectTest.menu to open an entry on the group that AppRunner.startApp launches. The feedback
 * test checks that blank text is refused with a toast while child A2 stays current, then that real
 * text reaches FeedbackAgent and the group switches back to child A0. The about test only inspects
 * which drawable resource the first view of its page was built from.
 */
package org.torbebex.xuanjianghui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torbebex.xuanjianghui.activities.CollectTest.menu;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.fb.FeedbackAgent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.torbebex.xuanjianghui.stubs.AppRunner;

/** Job 15: feedback (side menu entry 2); job 16: about (entry 3). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	@Test
	public void feedbackNeedsTextThenIsSentAndReturnsToMainPage() throws Exception {
		Activity group = AppRunner.startApp();
		LocalActivityManager children = ((ActivityGroup) group).getLocalActivityManager();
		Activity feedback = menu(group, 2);
		assertTrue(feedback instanceof FeedbackActivity);
		EditText text = feedback.findViewById(R.id.feedfack_content);
		View submit = feedback.findViewById(R.id.feedback_submit);
		text.setText("  ");
		submit.performClick();
		// Two spaces count as empty text, so the submit is refused and the feedback child stays
		// the current one.
		assertEquals(feedback.getString(R.string.UMEmptyFbNotAllowed), ShadowToast.getTextOfLatestToast());
		assertEquals("A2", children.getCurrentId());

		text.requestFocus();
		text.setText("能否按专业提醒？");
		submit.performClick();
		// Sending and the switch back to A0 are posted to the main looper, so a second of looper
		// time is run before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(FeedbackAgent.getSentReplies().contains("能否按专业提醒？"));
		assertEquals("A0", children.getCurrentId());
	}

	@Test
	public void aboutShowsItsImage() throws Exception {
		Activity about = menu(AppRunner.startApp(), 3);
		assertTrue(about instanceof AboutActivity);
		// The activity's content frame holds the page's root view, whose first child is the image.
		ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		ImageView image = (ImageView) page.getChildAt(0);
		assertEquals(R.drawable.about_image, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
