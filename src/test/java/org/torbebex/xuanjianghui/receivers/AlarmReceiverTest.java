/*
 * Sets a reminder on a later talk of the main list through its alarm icon and fires the
 * PendingIntent that the main screen's child activity scheduled with AlarmManager. It then checks
 * that exactly one notification names the talk's company and school. laterRow, icon, alarms and
 * child come from CollectTest.
 */
package org.torbebex.xuanjianghui.receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torbebex.xuanjianghui.activities.CollectTest.*;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;

/** Job 14: the reminder goes off. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

	@Test
	public void alarmPostsNotificationWithCompanyAndSchool() throws Exception {
		Activity group = AppRunner.startApp();
		ListView list = AppRunner.mainList(group);
		int pos = laterRow(list);
		Information info = (Information) list.getAdapter().getItem(pos);
		icon(list, pos).performClick();
		AppRunner.idle();

		// What the system does when the time comes: it sends the intent the app scheduled, and
		// the broadcast reaches the receiver the manifest names.
		alarms(child(group, "A0")).getNextScheduledAlarm().operation.send();
		AppRunner.idle();
		Context app = RuntimeEnvironment.getApplication();
		List<Notification> posted = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		String text = shadowOf(posted.get(0)).getContentText().toString();
		assertTrue(text, text.contains(info.companyName) && text.contains(info.universityName));
	}
}
