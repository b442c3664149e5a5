/*
 * Opens the phone's SMS composer with the text filled in. The bare "smsto:" address leaves the
 * recipient empty, and startActivity throws if no app handles it.
 */
package org.torbebex.xuanjianghui.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 通过手机的短信程序分享。
 */
public class SMSHelper {

	/**
	 * 打开短信编辑界面，内容为text，收件人由用户填写。
	 */
	public static void sendBySMS(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		activity.startActivity(intent);
	}
}
