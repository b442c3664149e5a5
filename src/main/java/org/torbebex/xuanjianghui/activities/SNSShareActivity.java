/*
 * Lets the user edit a status text for an Information item and send it to up to four social
 * platforms through a bound UpdateStatusService. onCreate reads the item, opens the preference
 * stores, builds the views and binds the service. setChecked ticks each platform whose stored
 * token exists and has not expired, and records the same in snsActualState. Ticking a box without
 * a valid token, or pressing a platform's change button, starts AuthActivity with the platform
 * constant as the request code, and onActivityResult sets that platform's box, state and button
 * image from the result. sendStatus gathers the ticked boxes, and userCheck shows a first-time
 * notice if needed, then calls the service and finishes.
 */
package org.torbebex.xuanjianghui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.torbebex.xuanjianghui.aidl.ServiceAidl;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.service.UpdateStatusService;
import org.torbebex.xuanjianghui.utils.Constant;

/**
 * 这个类用来进行分享界面的设置
 */
public class SNSShareActivity extends Activity {

	private EditText statusEdit;
	private TextView statusNum;
	private CheckBox sinaCheckBox;
	private CheckBox qqCheckBox;
	private CheckBox renrenCheckBox;
	private CheckBox doubanCheckBox;
	private Button changeAuthId;
	private Button sinaChangeId;
	private Button qqChangeId;
	private Button renrenChangeId;
	private Button doubanChangeId;
	private boolean isChangeShown;

	private SharedPreferences authInfo;
	private SharedPreferences appInfo;
	private Information info;
	private ServiceAidl mService;
	/**
	 * One flag per platform in the fixed order 0 sina, 1 renren, 2 qq, 3 douban; true means a
	 * token was valid at load or the last AuthActivity result was OK. Unlike the check boxes, the
	 * user cannot change it by ticking.
	 */
	private boolean[] snsActualState;

	// 生命链部分

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_snsshare);

		isChangeShown = false;
		// Must be allocated before initCompnent, because setChecked writes into it.
		snsActualState = new boolean[4];
		init();
		initCompnent();

		Intent intent = new Intent(SNSShareActivity.this, UpdateStatusService.class);
		// With flags 0 rather than BIND_AUTO_CREATE, the binding does not create the service
		// itself; mService stays null until onServiceConnected runs.
		bindService(intent, serviceConnection, 0);
	}

	/**
	 * 开始时的数据设置
	 */
	private void init() {
		Intent i = getIntent();
		info = i.getParcelableExtra("information");
		if (info == null)
			finish();
		// auth_info holds the tokens, their expiry times in milliseconds,
		// and the flags for the first-share notice.
		authInfo = getSharedPreferences("auth_info", Context.MODE_PRIVATE);
		appInfo = getSharedPreferences("app_info", Context.MODE_PRIVATE);
	}

	/**
	 * 主要布局设置
	 */
	private void initCompnent() {
		statusEdit = (EditText) findViewById(R.id.et_snsshare_status);
		statusEdit.clearFocus();
		statusEdit.setTypeface(Typeface.SANS_SERIF);
		statusNum = (TextView) findViewById(R.id.tv_snsshare_status_num);
		statusNum.setTypeface(Typeface.SANS_SERIF);
		statusEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the length against a limit of 140, e.g. 150 characters shows
				// "150/140" in opaque red (ARGB 0xFFFF0000), while 140 or fewer shows translucent
				// black.
				int num = statusEdit.getText().length();
				statusNum.setText(num + "/140");
				if (num > 140) {
					statusNum.setTextColor(0xFFFF0000);
				} else
					statusNum.setTextColor(0x99000000);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		statusEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus switches the text between opaque black with a cursor and the same
				// translucent black the counter uses.
				if (hasFocus) {
					((EditText) v).setTextColor(0xFF000000);
					((EditText) v).setCursorVisible(true);
				} else {
					((EditText) v).setTextColor(0x99000000);
					((EditText) v).setCursorVisible(false);
				}
			}
		});
		// The watcher is attached above, so this setText already fires it and the counter matches
		// the description from the start.
		statusEdit.setText(info.getDescription());

		sinaCheckBox = (CheckBox) findViewById(R.id.cb_snsshare_sina);
		renrenCheckBox = (CheckBox) findViewById(R.id.cb_snsshare_renren);
		qqCheckBox = (CheckBox) findViewById(R.id.cb_snsshare_qq);
		doubanCheckBox = (CheckBox) findViewById(R.id.cb_snsshare_douban);
		// Runs before the check listeners are attached, so ticking the boxes of valid platforms
		// here does not launch AuthActivity.
		setChecked();
		sinaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// A token needs authorization when it is missing or its expiry has passed; a
					// missing expiry reads as 0 and so counts as expired. Only ticking does this;
					// unticking does nothing. The platform constant is both the extra and the
					// request code that onActivityResult switches on.
					if (authInfo.getString("sina_access", null) == null
							|| authInfo.getLong("sina_expire", 0) < System.currentTimeMillis()) {

						Intent i = new Intent(SNSShareActivity.this, AuthActivity.class);
						i.putExtra("which_sns", Constant.SINA);
						startActivityForResult(i, Constant.SINA);
						overridePendingTransition(R.anim.right_in_animation, R.anim.left_out_animation);
					}
				}
			}
		});
		renrenCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (authInfo.getString("renren_access", null) == null
							|| authInfo.getLong("renren_expire", 0) < System.currentTimeMillis()) {

						Intent i = new Intent(SNSShareActivity.this, AuthActivity.class);
						i.putExtra("which_sns", Constant.RENREN);
						startActivityForResult(i, Constant.RENREN);
						overridePendingTransition(R.anim.right_in_animation, R.anim.left_out_animation);
					}
				}
			}
		});
		// Same flow as the sina box, with the qq keys.
		qqCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (authInfo.getString("qq_access", null) == null
							|| authInfo.getLong("qq_expire", 0) < System.currentTimeMillis()) {

						Intent i = new Intent(SNSShareActivity.this, AuthActivity.class);
						i.putExtra("which_sns", Constant.QQ);
						startActivityForResult(i, Constant.QQ);
						overridePendingTransition(R.anim.right_in_animation, R.anim.left_out_animation);
					}
				}
			}
		});
		doubanCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (authInfo.getString("douban_access", null) == null
							|| authInfo.getLong("douban_expire", 0) < System.currentTimeMillis()) {

						Intent i = new Intent(SNSShareActivity.this, AuthActivity.class);
						i.putExtra("which_sns", Constant.DOUBAN);
						startActivityForResult(i, Constant.DOUBAN);
						overridePendingTransition(R.anim.right_in_animation, R.anim.left_out_animation);
					}
				}
			}
		});

		changeAuthId = (Button) findViewById(R.id.btn_change_auth);
		sinaChangeId = (Button) findViewById(R.id.btn_snsshare_sina);
		renrenChangeId = (Button) findViewById(R.id.btn_snsshare_renren);
		qqChangeId = (Button) findViewById(R.id.btn_snsshare_qq);
		doubanChangeId = (Button) findViewById(R.id.btn_snsshare_douban);
		sinaChangeId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// When the platform is recorded as authorized, its stored token and expiry are
				// dropped first; AuthActivity is then started in both cases, and its result sets
				// the new state.
				if (snsActualState[0])
					authInfo.edit().remove("sina_access").remove("sina_expire").commit();
				Intent i = new Intent(SNSShareActivity.this, AuthActivity.class);
				i.putExtra("which_sns", Constant.SINA);
				startActivityForResult(i, Constant.SINA);
			}
		});
		renrenChangeId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (snsActualState[1])
					authInfo.edit().remove("renren_access").remove("renren_expire").commit();
				Intent i = new Intent(SNSShareActivity.this, AuthActivity.class);
				i.putExtra("which_sns", Constant.RENREN);
				startActivityForResult(i, Constant.RENREN);
			}
		});
		qqChangeId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (snsActualState[2])
					authInfo.edit().remove("qq_access").remove("qq_expire").remove("qq_openid").commit();
				Intent i = new Intent(SNSShareActivity.this, AuthActivity.class);
				i.putExtra("which_sns", Constant.QQ);
				startActivityForResult(i, Constant.QQ);
			}
		});
		doubanChangeId.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (snsActualState[3])
					authInfo.edit().remove("douban_access").remove("douban_expire").commit();
				Intent i = new Intent(SNSShareActivity.this, AuthActivity.class);
				i.putExtra("which_sns", Constant.DOUBAN);
				startActivityForResult(i, Constant.DOUBAN);
			}
		});
	}

	/**
	 * 根据保存的授权信息，设置各平台是否被选中。
	 */
	private void setChecked() {
		// A box is ticked only when the token exists and its expiry lies after now. Boxes are
		// never unticked here; the state array starts all false.
		if (authInfo.getString("sina_access", null) != null
				&& authInfo.getLong("sina_expire", 0) > System.currentTimeMillis()) {
			sinaCheckBox.setChecked(true);
			snsActualState[0] = true;
		}
		if (authInfo.getString("renren_access", null) != null
				&& authInfo.getLong("renren_expire", 0) > System.currentTimeMillis()) {
			renrenCheckBox.setChecked(true);
			snsActualState[1] = true;
		}
		if (authInfo.getString("qq_access", null) != null
				&& authInfo.getLong("qq_expire", 0) > System.currentTimeMillis()) {
			qqCheckBox.setChecked(true);
			snsActualState[2] = true;
		}
		if (authInfo.getString("douban_access", null) != null
				&& authInfo.getLong("douban_expire", 0) > System.currentTimeMillis()) {
			doubanCheckBox.setChecked(true);
			snsActualState[3] = true;
		}
	}

	/**
	 * 返回主界面，控件。
	 */
	public void returnToMain(View v) {
		finish();
	}

	/**
	 * 点击分享按钮后调用这个函数。
	 * 
	 * @param v
	 */
	public void sendStatus(View v) {
		// This index order matches snsActualState, and the array goes to the service unchanged.
		boolean[] shareTo = new boolean[4];
		shareTo[0] = sinaCheckBox.isChecked();
		shareTo[1] = renrenCheckBox.isChecked();
		shareTo[2] = qqCheckBox.isChecked();
		shareTo[3] = doubanCheckBox.isChecked();
		// With nothing ticked only the toast is shown, and the screen stays open.
		if (!shareTo[0] && !shareTo[1] && !shareTo[2] && !shareTo[3]) {
			Toast.makeText(this, "请至少选择一个社交平台", Toast.LENGTH_SHORT).show();
		} else
			userCheck(shareTo);
	}

	/**
	 * 第一次同步到某个平台时，提醒用户状态会发送到哪些平台。
	 * 
	 * @param shareTo
	 */
	private void userCheck(final boolean[] shareTo) {
		// checkNum counts platforms chosen now whose first-share flag in auth_info is not yet set.
		// Each flag is committed as soon as it is found unset, before any dialog, so a platform is
		// named in the notice only the first time it is chosen. E.g. a first share to sina and qq
		// gives checkNum 2 and a message naming 新浪微博 and QQ空间; the same choice later gives 0 and
		// sends at once.
		int checkNum = 0;
		String message = "宣讲会将会同步您的状态至";
		if (shareTo[0] && !authInfo.getBoolean("sina", false)) {
			authInfo.edit().putBoolean("sina", true).commit();
			checkNum++;
			message += "新浪微博  ";

		}
		if (shareTo[1] && !authInfo.getBoolean("renren", false)) {
			authInfo.edit().putBoolean("renren", true).commit();
			checkNum++;
			message += "人人网  ";

		}
		if (shareTo[2] && !authInfo.getBoolean("qq", false)) {
			authInfo.edit().putBoolean("qq", true).commit();
			checkNum++;
			message += "QQ空间  ";

		}
		if (shareTo[3] && !authInfo.getBoolean("douban", false)) {
			authInfo.edit().putBoolean("douban", true).commit();
			checkNum++;
			message += "豆瓣广播  ";

		}
		message += "。";
		// Both branches send the same status and then finish; with a notice, this happens only
		// when its button is pressed. A RemoteException is printed and the screen still closes.
		if (checkNum == 0) {
			try {
				// Sends the item's pageLink, the current edit text and the chosen platforms.
				mService.updateStatus(info.pageLink, statusEdit.getText().toString(), shareTo);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			finish();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(SNSShareActivity.this);
			builder.setMessage(message);
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						mService.updateStatus(info.pageLink, statusEdit.getText().toString(), shareTo);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					finish();
				}
			}).show();
		}

	}

	/**
	 * 进行授权会选中框的更换。
	 * 
	 * @param v
	 */
	public void changeAuthId(View v) {
		// Toggles between the check-box mode and the change-button mode. In change mode each
		// button shows the login image when snsActualState says the platform is not authorized,
		// otherwise the change-id image.
		if (isChangeShown) {
			isChangeShown = false;
			sinaCheckBox.setVisibility(View.VISIBLE);
			renrenCheckBox.setVisibility(View.VISIBLE);
			qqCheckBox.setVisibility(View.VISIBLE);
			doubanCheckBox.setVisibility(View.VISIBLE);

			sinaChangeId.setVisibility(View.GONE);
			renrenChangeId.setVisibility(View.GONE);
			qqChangeId.setVisibility(View.GONE);
			doubanChangeId.setVisibility(View.GONE);
			changeAuthId.setBackgroundResource(R.drawable.snsshare_changeallid);
		} else {
			isChangeShown = true;
			changeAuthId.setBackgroundResource(R.drawable.snsshare_changeallid_ok);

			sinaChangeId.setVisibility(View.VISIBLE);
			sinaCheckBox.setVisibility(View.GONE);
			if (!snsActualState[0])
				sinaChangeId.setBackgroundResource(R.drawable.snsshare_login);
			else
				sinaChangeId.setBackgroundResource(R.drawable.snsshare_changeid);
			renrenChangeId.setVisibility(View.VISIBLE);
			renrenCheckBox.setVisibility(View.GONE);
			if (!snsActualState[1])
				renrenChangeId.setBackgroundResource(R.drawable.snsshare_login);
			else
				renrenChangeId.setBackgroundResource(R.drawable.snsshare_changeid);
			qqChangeId.setVisibility(View.VISIBLE);
			qqCheckBox.setVisibility(View.GONE);
			if (!snsActualState[2])
				qqChangeId.setBackgroundResource(R.drawable.snsshare_login);
			else
				qqChangeId.setBackgroundResource(R.drawable.snsshare_changeid);
			doubanChangeId.setVisibility(View.VISIBLE);
			doubanCheckBox.setVisibility(View.GONE);
			if (!snsActualState[3])
				doubanChangeId.setBackgroundResource(R.drawable.snsshare_login);
			else
				doubanChangeId.setBackgroundResource(R.drawable.snsshare_changeid);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as a cancelled auth screen, counts as not
		// authorized and unticks the box.
		boolean authed = false;
		if (resultCode == RESULT_OK)
			authed = true;
		// The request code is the platform constant given to startActivityForResult; any other
		// code changes nothing here.
		switch (requestCode) {
		case Constant.SINA:
			// Ticking here fires the box listener, which opens AuthActivity again only if the
			// stored token is still missing or expired. The button image is set as well, so change
			// mode shows the new state.
			sinaCheckBox.setChecked(authed);
			snsActualState[0] = authed;
			if (authed)
				sinaChangeId.setBackgroundResource(R.drawable.snsshare_changeid);
			else
				sinaChangeId.setBackgroundResource(R.drawable.snsshare_login);
			break;
		case Constant.RENREN:
			renrenCheckBox.setChecked(authed);
			snsActualState[1] = authed;
			if (authed)
				renrenChangeId.setBackgroundResource(R.drawable.snsshare_changeid);
			else
				renrenChangeId.setBackgroundResource(R.drawable.snsshare_login);
			break;
		case Constant.QQ:
			qqCheckBox.setChecked(authed);
			snsActualState[2] = authed;
			if (authed)
				qqChangeId.setBackgroundResource(R.drawable.snsshare_changeid);
			else
				qqChangeId.setBackgroundResource(R.drawable.snsshare_login);
			break;
		case Constant.DOUBAN:
			doubanCheckBox.setChecked(authed);
			snsActualState[3] = authed;
			if (authed)
				doubanChangeId.setBackgroundResource(R.drawable.snsshare_changeid);
			else
				doubanChangeId.setBackgroundResource(R.drawable.snsshare_login);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * mService holds the service interface while bound and is set back to null when the service
	 * disconnects.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ServiceAidl.Stub.asInterface(service);
		}
	};

	@Override
	protected void onResume() {
		// Umeng analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * returnToMain and both sending paths in userCheck end here, so each exit gets this animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.left_in_animation, R.anim.right_out_animation);
	}

	@Override
	protected void onDestroy() {
		// The service is unbound here, matching bindService in onCreate, however the screen ends.
		this.unbindService(serviceConnection);
		super.onDestroy();
	}
}
