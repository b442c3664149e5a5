/*
 * Static helpers for the app. They post a status-bar notification, parse talk times, check for a
 * live network connection and build the fixed list of majors.
 */
package org.torbebex.xuanjianghui.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.torbebex.xuanjianghui.activities.R;

public class Utils {

	/**
	 * 	发Notification通知的函数
	 * 	@param context 上下文
	 * 	@param info 通知的内容
	 */
	public static void showNotification(Context context, String info) {
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// This uses the older Notification constructor together with setLatestEventInfo below.
		Notification notification = new Notification(R.drawable.ic_launcher, info, System.currentTimeMillis());
		// Default lights only: the vibration pattern and sound set below are used.
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The values alternate off and on in milliseconds: wait 100, vibrate 250, wait 100,
		// vibrate 500.
		notification.vibrate = new long[]{100,250,100,500};
		notification.sound = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Tapping the notification opens the home screen, not a screen of this app.
		intent.addCategory(Intent.CATEGORY_HOME);
		PendingIntent pen = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, info, info, pen);
		// The id is always 0, so each new notification replaces the one before it instead of
		// stacking.
		manager.notify(0, notification);
	}
	
	/**
	 * 	把String转换为Date类型的函数
	 * 	@param infoHoldTime 形如"2013-04-13 18:26"格式的String数据
	 * 	@return 准确地转换为Date的数据
	 */
	public static Date stringToDate(String infoHoldTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null; 
		try {
			// Only the first 16 characters are parsed. For example, "2013-04-13 18:26:00" becomes
			// "2013-04-13 18:26". A shorter string throws StringIndexOutOfBoundsException, and
			// null throws NullPointerException.
			date = sdf.parse(infoHoldTime.substring(0, 16));
		} catch (ParseException e) {
			// 这里得换成Log.e
			e.printStackTrace();
		}
		// This is null when the text does not match the pattern.
		return date;
	}
	
	/**
	 * 检查网络是否可用
	 * @param context
	 * @return true表示网络可用
	 */
	public static boolean checkNetworkState(Context context) { 
		boolean flag = false;
//		取得网络连接管理器 
		ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo netInfo = cwjManager.getActiveNetworkInfo();
			// The result is true only when there is an active network and it is connected. Having
			// a network that is merely available is not enough.
			if (netInfo != null && netInfo.isConnected())
				flag = true;
		}
		return flag;
	}
	/**
	 * 获取哪些专业的数组，用于加载所有专业时使用
	 * @return 专业名称列表
	 */
	public static ArrayList<String> getMajors() {
		// A new list of 19 entries is built on each call, so callers may change it freely.
		ArrayList<String> majors = new ArrayList<String>();
		// Index 0 is the catch-all "all majors" entry, which comes before the specific majors.
		majors.add("所有专业");
		majors.add("通信");
		majors.add("计算机");
		majors.add("电信");
		majors.add("电子");
		majors.add("电气");
		majors.add("机械");
		majors.add("化学");
		majors.add("材料");
		majors.add("生物");
		majors.add("能源");
		majors.add("设计");
		majors.add("管理");
		majors.add("经济");
		majors.add("新闻");
		majors.add("土木");
		majors.add("建筑");
		majors.add("法律");
		majors.add("市场");

		return majors;
	}
}
