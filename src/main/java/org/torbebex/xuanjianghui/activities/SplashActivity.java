/*
 * Shows the startup screen and leads to the main screen. onCreate reads a first-use flag from the
 * "app_info" preferences, and each onResume checks the network, showing a settings dialog if there
 * is none and otherwise calling initComponents. First-time users see a guide that they dismiss
 * with a long left fling; other users wait 500 ms. Both paths end in MSG_SPLASH_FINISH, which
 * clears the flag, opens MainActivityGroup and finishes this screen. onPause drops the pending
 * message and closes the dialog, and both lifecycle methods also report to the analytics agent.
 */
package org.torbebex.xuanjianghui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.torbebex.xuanjianghui.utils.Constant;
import org.torbebex.xuanjianghui.utils.Utils;

public class SplashActivity extends Activity implements Handler.Callback {

	private Handler handler;

	private RelativeLayout splashImage;
	
	private TextView splashText;

	/**
	 * The screen width in pixels sets both the fling thresholds and the distance of the slide-out
	 * animation.
	 */
	private int screenWidth;

	private boolean isFirstTimeUse;

	private SharedPreferences appInfo;

	private AlertDialog checkNetworkDialog;
	
	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		setContentView(R.layout.activity_splash);
		handler = new Handler(this);
		appInfo = getSharedPreferences("app_info", Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install shows the guide; the flag is cleared only when
		// MSG_SPLASH_FINISH is handled.
		isFirstTimeUse = appInfo.getBoolean("is_firsttime_use",
				true);
	}	
	
	private void initComponents() {
		
		// This runs on every onResume that finds a network, so the guide's touch handling is
		// attached again after each return.
		if(isFirstTimeUse) {
			splashImage = (RelativeLayout) findViewById(R.id.rl_splash_image);
			splashText = (TextView) findViewById(R.id.tv_splash_text);
			splashText.setVisibility(View.VISIBLE);
			gestureDetector = new GestureDetector(this, new SplashGestureListener());
			splashImage.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every touch goes to the gesture detector, and its result decides whether the
					// view consumes the event.
					return gestureDetector.onTouchEvent(event);
				}
			});
		} else {
			// Returning users skip the guide and pass through after a 500 ms delay.
			handler.sendEmptyMessageDelayed(Constant.MSG_SPLASH_FINISH, 500);
		}
	}
	
	/**
	 * 显示网络不可用对话框
	 */
	private void showNetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您的手机暂无可用网络。要去设置吗？")
				.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Opens the wireless settings and keeps the splash screen in
								// place, so returning to it runs onResume and checks the network
								// again.
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
		// The back key cannot dismiss the dialog, so the user has to choose settings or cancel.
		builder.setCancelable(false);
		checkNetworkDialog = builder.create();
		checkNetworkDialog.show();
	}
	private void finishAnimation() {
		// The guide slides out left by a full screen width in 200 ms, then MSG_SPLASH_FINISH opens the
		// main screen.
		TranslateAnimation animation = new TranslateAnimation(0, -1 * screenWidth,
				0, 0);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				handler.sendEmptyMessage(Constant.MSG_SPLASH_FINISH);
			}
		});
		// The guide text is hidden before the slide so that it does not linger over the moving
		// image.
		splashText.setVisibility(TextView.GONE);
		splashImage.startAnimation(animation);
	}

	/**
	 * 销毁该Activity并启动主界面
	 */
	private void finishThis() {
		Intent intent = new Intent(SplashActivity.this,
				MainActivityGroup.class);
		startActivity(intent);
		// This screen finishes after the main screen starts, and the transition override placed
		// after finish sets the exit animation.
		finish();
		overridePendingTransition(R.anim.right_in_animation, R.anim.left_out_animation);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		if(Utils.checkNetworkState(this)) {
			initComponents();
		} else {
			showNetDialog();
		}
		super.onResume();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// A pending MSG_SPLASH_FINISH is dropped on pause; onResume posts it again.
		handler.removeMessages(Constant.MSG_SPLASH_FINISH);
		if(checkNetworkDialog != null && checkNetworkDialog.isShowing()) {
			checkNetworkDialog.dismiss();
		}
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case Constant.MSG_SPLASH_FINISH:
			// commit writes the flag synchronously before the main screen opens, and it also runs
			// for returning users, whose flag is already false.
			appInfo.edit().putBoolean("is_firsttime_use", false).commit();
			// splashImage is looked up only for first-time users, so it stays null on the delayed
			// path.
			if(splashImage != null) {
				splashImage.setVisibility(RelativeLayout.GONE);
			}
			finishThis();
			break;
		default:
			break;
		}
		return false;
	}
	
	class SplashGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// 接收按下事件，后续的滑动事件才会交给引导页
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// detaX is positive for a right-to-left swipe; on a 1080 px screen the guide closes
			// only if the finger travels more than 540 px and moves left faster than 360 px per
			// second.
			int detaX = (int) (e1.getX() - e2.getX());
			if(detaX > screenWidth / 2 && (int)(-1 * velocityX) > screenWidth / 3) {
				finishAnimation();				
			}
			// Returns false even when the swipe finishes the guide.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scrolling is ignored, so dragging does not move the guide; only a fling counts.
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
	}

}
