/*
 * Shows a notification when an alarm set by AlarmUtils fires, using the intent's categories as the
 * text.
 */
package org.torbebex.xuanjianghui.receivers;

import java.util.Set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.torbebex.xuanjianghui.utils.Utils;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String notificationText = "";
		Set<String> categories = intent.getCategories();
		// Categories are joined with no separator, in whatever order the Set iterates them.
		for (String category : categories) {
			notificationText = notificationText + category;
		}
		Utils.showNotification(context, notificationText);
	}

}
