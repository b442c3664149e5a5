/*
 * Schedules and cancels one-shot wake-up alarms that deliver an intent to AlarmReceiver, tagged
 * with a company name and a university name as categories.
 */
package org.torbebex.xuanjianghui.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import org.torbebex.xuanjianghui.receivers.AlarmReceiver;

public class AlarmUtils {
	public static void setAlarm(Activity activity, String companyName,
			String universityName, long time) {
		AlarmManager am = (AlarmManager) activity
				.getSystemService(activity.ALARM_SERVICE);
		Intent intent = new Intent(activity, AlarmReceiver.class);
		intent.addCategory(companyName);
		intent.addCategory(universityName);
		// Categories count when pending intents are matched, so each name pair gets its own alarm
		// even though all of them share request code 0.
		PendingIntent pi = PendingIntent.getBroadcast(activity, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC_WAKEUP, time, pi);
	}

	public static void cancelAlarm(Activity activity, String companyName,
			String universityName) {
		AlarmManager am = (AlarmManager) activity
				.getSystemService(activity.ALARM_SERVICE);
		Intent intent = new Intent(activity, AlarmReceiver.class);
		intent.addCategory(companyName);
		intent.addCategory(universityName);
		PendingIntent pi = PendingIntent.getBroadcast(activity, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Only removes the alarm if the same two names are given as when it was set, since the
		// categories must match.
		am.cancel(pi);
	}
}
