/*
 * Shows the details of one campus talk, taken as the parcelable "information" extra, and acts on
 * it. The collect button saves or deletes the record in InformationDatabase and sets or cancels a
 * reminder alarm to match. The other actions show a share popup, open a route map or open the
 * original web page. info's collected and alarm flags are updated in place, so the screen stays in
 * step with the database. Every exit sets RESULT_OK.
 */
package org.torbebex.xuanjianghui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.torbebex.xuanjianghui.api.SMSHelper;
import org.torbebex.xuanjianghui.api.WXHelper;
import org.torbebex.xuanjianghui.database.InformationDatabase;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.utils.AlarmUtils;
import org.torbebex.xuanjianghui.utils.Utils;

public class DetailsActivity extends Activity {
	/*公司名称*/
	private TextView companyView;
	/*所属学校*/
	private TextView universityView;
	/*宣讲时间*/
	private TextView holdtimeView;
	/*宣讲地点*/
	private TextView addressView;
	/*收藏按钮*/
	private Button collectBtn;
	/*分享通知*/
	private PopupWindow sharePopup;
	
	/*本Activity要显示的宣讲会内容*/
	private Information info;
	/*收藏功能的数据库对象*/
	private InformationDatabase infoDatabase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_details);
		
		// The order matters: init loads info before initCompnents reads its fields, and
		// initPopupWindow comes after because its buttons use info.
		init();
		initCompnents();
		initPopupWindow();
	}
	
	/**初始化，如数据库、Intent中传递的数据等*/
	private void init() {
		collectBtn = (Button) findViewById(R.id.btn_detail_title_collect);
		// info must be present, because the very next check reads it.
		info = this.getIntent().getParcelableExtra("information");
		
		// The button starts in the collected look when the record was already saved.
		if (info.isCollected) {
			collectBtn.setBackgroundResource(R.drawable.collect_ok_btn);
		}
		
		infoDatabase = new InformationDatabase(this);
	}
  
	/**初始化各控件*/
	private void initCompnents() {
		companyView = (TextView) findViewById(R.id.tv_details_compny);
		companyView.setText(info.companyName);
		companyView.setTypeface(Typeface.SANS_SERIF);
		
		universityView = (TextView) findViewById(R.id.tv_details_university);
		universityView.setText(info.universityName);
		universityView.setTypeface(Typeface.SANS_SERIF);
		
		addressView = (TextView) findViewById(R.id.tv_details_address);
		addressView.setTypeface(Typeface.SANS_SERIF);
		addressView.setText(info.holdPlace);
		
		holdtimeView = (TextView) findViewById(R.id.tv_details_holdtime);
		holdtimeView.setTypeface(Typeface.SANS_SERIF);
		holdtimeView.setText(info.holdTime);
	}
	
	private void initPopupWindow() {
		View container = this.getLayoutInflater().inflate(R.layout.details_popup_layout, null);
		container.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Dismisses on back but returns false, so the key is not consumed and other
				// handlers still see it.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					sharePopup.dismiss();
				}
				
				return false;
			}
		});
		
		// The final true makes the popup focusable, so its content view gets the back key handled
		// above.
		sharePopup = new PopupWindow(container, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
	
		sharePopup.setAnimationStyle(R.style.share_popup_show_animation);
		// A transparent background drawable makes the popup show only its own layout.
		ColorDrawable dw = new ColorDrawable(0);
		sharePopup.setBackgroundDrawable(dw);
			
		TextView shareToSNSBtn = (TextView) container.findViewById(R.id.tv_details_popup_share_to_sns);
		shareToSNSBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToSNS();
			}
		});
		
		TextView shareToWXBtn = (TextView) container.findViewById(R.id.tv_details_popup_share_to_wx);
		shareToWXBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToWX();
			}
		});
	
		TextView shareBySMSBtn = (TextView) container.findViewById(R.id.tv_details_popup_share_to_sms);
		shareBySMSBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSMS();
			}
		});
		
		Button shareCancelBtn = (Button) container.findViewById(R.id.btn_details_popup_cancel);
		shareCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePopup.dismiss();
			}
		});
	}
	
	/**返回主页面*/
	public void returnToMain(View v) {
		this.finish();
	}
	
	/**收藏功能的实现*/
	public void collect(View v) {
		// Uncollecting cancels the alarm and deletes the row, both looked up by company and
		// university name, then resets the flag and the button.
		if (info.isCollected) {
			info.hasAlarm = false;
			AlarmUtils.cancelAlarm(this, info.companyName, info.universityName);
			infoDatabase.delete(info.companyName, info.universityName);
			info.isCollected = false;
			collectBtn.setBackgroundResource(R.drawable.collect_btn);
			Toast.makeText(this, R.string.uncollect_suc, Toast.LENGTH_SHORT).show();
			
		} else {
			// The reminder is set for 19:00 on the day before the talk. For example, a talk on day
			// D at 14:30 gives day D-1 at 19:00. Date is lenient, so on the first of a month
			// setDate(0) rolls back to the last day of the previous month.
			Date date = Utils.stringToDate(info.holdTime);
			date.setDate(date.getDate() - 1);
			date.setHours(19);
			date.setMinutes(0);			
			
			// Only a future reminder is scheduled. A past one leaves hasAlarm false.
			if (date.getTime() > System.currentTimeMillis()) {
				info.hasAlarm = true;
				AlarmUtils.setAlarm(this, info.companyName, info.universityName, date.getTime());
			} else {
				info.hasAlarm = false;
			}
			
			// alarmTime is recorded even when no alarm was set.
			info.alarmTime = date.toGMTString();
			
			// The collected state and the button change only when the insert succeeds; otherwise
			// the alarm set above is cancelled.
			if (infoDatabase.insert(info)) {
				info.isCollected = true;
				collectBtn.setBackgroundResource(R.drawable.collect_ok_btn);
				Toast.makeText(this, R.string.collect_suc, Toast.LENGTH_SHORT).show();
			} else if (info.hasAlarm) {
				AlarmUtils.cancelAlarm(this, info.companyName, info.universityName);
			}
		}
	}
	
	/**分享通知*/
	public void shareInformation(View v) {
		// Anchored to the decor view, the popup appears at the bottom of the whole window.
		sharePopup.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	/**浏览地图路线*/
	public void viewRoute(View v) {
		Intent intent = new Intent();
		intent.setClass(this, RouteMapActivity.class);
		intent.putExtra("university", info.universityName);
		intent.putExtra("holdplace", info.holdPlace);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.right_in_animation, R.anim.left_out_animation);
	}
	
	/**浏览网页原文*/
	public void scanOriginalWeb(View v) {
		Intent intent = new Intent(this, OriginalWebActivity.class);
		intent.putExtra("Page_Link", info.pageLink);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_in_animation, R.anim.left_out_animation);
	}
	
	/**使用短信进行分享*/
	private void sendSMS() {
		// Shares the text from info.getDescription(). sendToWX uses the same text.
		SMSHelper.sendBySMS(this, info.getDescription());
		this.overridePendingTransition(R.anim.right_in_animation, R.anim.left_out_animation);
	}
	
	/**使用微信进行分享*/
	private void sendToWX() {
		WXHelper helper = new WXHelper(this);
		helper.sendToWX(info.getDescription());
	}
	
	/**使用已登陆的SNS进行分享*/
	private void sendToSNS() {
		Intent intent = new Intent(this, SNSShareActivity.class);
		// The whole record is passed on as the same "information" parcelable extra this screen
		// received.
		intent.putExtra("information", info);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.right_in_animation, R.anim.left_out_animation);
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		
		// A popup left open when a share target was launched is closed when the user comes back.
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	public void finish() {
		Intent intent = new Intent();
		// Set before super.finish, so the caller receives RESULT_OK with an empty Intent for every
		// exit, whether back or returnToMain.
		setResult(Activity.RESULT_OK, intent);
		super.finish();
		this.overridePendingTransition(R.anim.left_in_animation, R.anim.right_out_animation);
	}
}
