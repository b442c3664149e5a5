/*
 * Hosts the app's sections as child activities inside one screen, and slides the main layout aside
 * to reveal a side list that switches between them. onCreate sizes the side from the screen width,
 * embeds MainActivity as child "A0" and starts UpdateStatusService. Tapping the side button or
 * pressing back calls showSide. Picking a list item records clickedItem and calls unshowSide,
 * whose animation end swaps the child only when that item differs from currentActivity.
 * MyRelativeLayout reports drags through the Handler, and isSideShown, the list's enabled state
 * and mainLayout.setSideShown always change together.
 */
package org.torbebex.xuanjianghui.activities;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.torbebex.xuanjianghui.adapters.SideListAdapter;
import org.torbebex.xuanjianghui.service.UpdateStatusService;
import org.torbebex.xuanjianghui.utils.Constant;
import org.torbebex.xuanjianghui.view.MyRelativeLayout;

public class MainActivityGroup extends ActivityGroup implements Handler.Callback {

	/**
	 * Fraction of the screen width the main layout moves right to uncover the side list.
	 */
	private static final float SIDE_PERCENT = 0.854f;

	private int screenWidth, screenHeight;
	// 侧栏的宽度
	private int SIDE_WIDTH;
	private RelativeLayout titleLayout;
	private boolean isSideShown = false;
	private ListView sideList;
	private Button searchButton;
	private Button sideMoveButton;
	private MyRelativeLayout mainLayout;
	private RelativeLayout mainActivityLayout;
	private ImageView sidelistShade;
	private LocalActivityManager activityManager;
	private Handler handler;
	// 子Activity的id
	String intentId = "";
	// 当前的Activity编号
	private int currentActivity = 0;
	private TextView titleText;
	// 点击了左侧列表的第几项
	private int clickedItem;
	private Intent childIntent;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// For example, a 720-pixel-wide screen gives (int)(720 * 0.854) = 614, the distance used
		// by both slide animations and the shade position.
		SIDE_WIDTH = (int) (screenWidth * SIDE_PERCENT);

		setContentView(R.layout.activitygroup_main);

		// Created on the UI thread, so its callbacks run handleMessage there; it is passed to
		// mainLayout so that drag messages arrive here.
		handler = new Handler(this);

		activityManager = getLocalActivityManager();

		// initCompnent needs the content view and activityManager set first, since it looks up
		// views and starts the first child.
		initCompnent();

		Intent intent = new Intent(this, UpdateStatusService.class);

		startService(intent);

	}

	private void initCompnent() {
		sidelistShade = (ImageView) findViewById(R.id.iv_maingroup_sidelist_shade);
		searchButton = (Button) findViewById(R.id.btn_main_title_search);
		initSideList();
		sideMoveButton = (Button) findViewById(R.id.maingroup_mainlayout_backbtn);
		sideMoveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only opens the side; while it is shown the button does nothing, and the side
				// closes through a list pick, feedFinish or the return message.
				if (!isSideShown)
					showSide();
			}
		});

		// 设置主布局的层，其中有运动的动画效果
		mainLayout = (MyRelativeLayout) findViewById(R.id.maingroup_mainlayout);
		mainLayout.setHandler(handler);
		mainActivityLayout = (RelativeLayout) findViewById(R.id.maingroup_mainlayout_customerlayout);

		// Starts the home section as child A0 and records it as current, so picking item 0 later
		// just closes the side.
		intentId = "A0";
		currentActivity = 0;
		// The child's decor view goes into the container layout, while the title bar stays owned
		// by this group and is restyled per section in unshowSide.
		mainActivityLayout.addView(activityManager.startActivity(
				intentId,
				new Intent(this, MainActivity.class)).getDecorView());

		titleLayout = (RelativeLayout) findViewById(R.id.rl_maingroup_title);
		titleText = (TextView) findViewById(R.id.tv_main_title);

	}

	private void initSideList() {

		sideList = (ListView) findViewById(R.id.maingroup_leftlist);
		SideListAdapter sideListAdapter = new SideListAdapter(this);
		this.sideList.setAdapter(sideListAdapter);
		this.sideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 记录点击的是哪一项
				clickedItem = position;
							
				// The click only records the choice; the section switch waits until the slide-back
				// animation ends.
				unshowSide();
			}
		});
		// Disabled while the side is hidden so the list can't react to taps; showSide enables it
		// and unshowSide disables it again.
		this.sideList.setEnabled(false);
	}

	/**
	 * 搜索信息
	 * 
	 * @param v
	 */
	public void searchListener(View v) {
		// Opens SearchActivity with a transition that slides it in from the right.
		Intent intent = new Intent();
		intent.setClass(this, SearchActivity.class);
		intent.putExtra("which_sns", 2);
		startActivity(intent);
		this.overridePendingTransition(R.anim.right_in_animation, R.anim.left_out_animation);
	}

	

	/**
	 * 发送反馈
	 */
	public void feedFinish() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// Setting clickedItem to 0 makes the slide-back replace the current child with the home
		// section, unless home is already showing.
		clickedItem = 0;
		unshowSide();
	}

	/**
	 * 侧边滑出的动画效果
	 */
	private void showSide() {
		// 首先，把侧边与主要部分中间的过度条放到计划中的位置
		sidelistShade.layout(SIDE_WIDTH - sidelistShade.getWidth(), 0,
				SIDE_WIDTH, screenHeight);

		// Hides any open soft keyboard of this window before the slide starts.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		isSideShown = true;
		sideList.setEnabled(true);
		mainLayout.setSideShown(isSideShown);
		// TranslateAnimation only moves where the layout is drawn, from offset 0 to SIDE_WIDTH
		// over 300 ms; the real position is set when it ends.
		TranslateAnimation a = new TranslateAnimation(0, SIDE_WIDTH, 0, 0);
		a.setDuration(300);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the animation, then lays the layout out at x = SIDE_WIDTH with full
				// screen width, so SIDE_WIDTH pixels of it extend past the right edge.
				mainLayout.clearAnimation();
				mainLayout.layout(SIDE_WIDTH, 0, SIDE_WIDTH + screenWidth,
						screenHeight);
			}
		});
		mainLayout.startAnimation(a);
	}

	/**
	 * 侧边滑回去的动画效果
	 */
	private void unshowSide() {
		// Disables the list at once, so another item tap cannot start a second slide during the
		// 300 ms animation.
		isSideShown = false;
		sideList.setEnabled(false);
		mainLayout.setSideShown(isSideShown);
		// The -SIDE_WIDTH shift is relative to the layout's current position, so it ends drawn at
		// 0 only when the side was fully open; onAnimationEnd places it at 0 either way.
		TranslateAnimation a = new TranslateAnimation(0, SIDE_WIDTH * -1, 0, 0);
		a.setDuration(300);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mainLayout.clearAnimation();
				mainLayout.layout(0, 0, screenWidth, screenHeight);

				// Only a different section triggers a swap; re-picking the current item just
				// closes the side.
				if (clickedItem != currentActivity) {
					childIntent = new Intent();
					// Example: picking item 2 from the home section sets id A2, starts
					// FeedbackActivity, and hides the search button and title text behind the
					// feedback title image.
					switch (clickedItem) {
					case 0:
						intentId = "A0";
						currentActivity = 0;
						childIntent.setClass(MainActivityGroup.this,
								MainActivity.class);

						searchButton.setVisibility(View.VISIBLE);
						titleLayout.setBackgroundResource(R.drawable.main_title_back);
						titleText.setVisibility(View.VISIBLE);	
						
						break;
					case 1:
						intentId = "A1";
						currentActivity = 1;
						childIntent.setClass(MainActivityGroup.this,
								MyCollectionActivity.class);
						searchButton.setVisibility(View.GONE);
						titleText.setVisibility(View.GONE);
						titleLayout.setBackgroundResource(R.drawable.mycollection_title);
						break;
					case 2:
						intentId = "A2";
						currentActivity = 2;
						childIntent.setClass(MainActivityGroup.this,
								FeedbackActivity.class);
						searchButton.setVisibility(View.GONE);
						titleText.setVisibility(View.GONE);
						titleLayout.setBackgroundResource(R.drawable.feedback_title);
												
						break;

					case 3:
						intentId = "A3";
						currentActivity = 3;
						childIntent.setClass(MainActivityGroup.this,
								AboutActivity.class);
						searchButton.setVisibility(View.GONE);
						titleText.setVisibility(View.GONE);
						titleLayout.setBackgroundResource(R.drawable.about_title);

						break;
					default:
						// An index with no section returns before the container is cleared,
						// leaving the current child and currentActivity unchanged.
						return;
					}

					// The old child's view is removed before the new decor view is added, so only
					// one section shows at a time.
					mainActivityLayout.removeAllViews();
					mainActivityLayout.addView(activityManager.startActivity(
							intentId, childIntent).getDecorView());
				}
			}

		});

		mainLayout.startAnimation(a);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// arg1 is the main layout's new left edge in pixels while dragging; arg1 = 200 places it
		// from 200 to 200 + screenWidth.
		case Constant.MSG_MAIN_SIDE_MOVE:
			// 主布局跟随手指移动到指定位置
			mainLayout.layout(msg.arg1, 0, msg.arg1 + screenWidth,
					screenHeight);
			break;
		case Constant.MSG_MAIN_RETURN_TO_MAIN:
			unshowSide();
			break;

		default:
			break;
		}

		// Returning false lets Handler go on to its own handleMessage, which does nothing for a
		// plain Handler.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Back opens the side first; only a back press while it is shown asks about leaving.
		if (isSideShown)
			showExitDialog();
		else
			showSide();
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.exit_message)
				.setPositiveButton(R.string.sure_to_exit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								MainActivityGroup.this.finish();
							}
						})
				.setNeutralButton(R.string.minimize,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Minimize resets the side to closed without animation, then
								// starts the home screen as a new task, leaving this activity
								// running rather than finishing it.
								isSideShown = false;
								sideList.setEnabled(false);
								mainLayout.setSideShown(isSideShown);
								mainLayout.layout(0, 0, screenWidth, screenHeight);

								Intent intent = new Intent();
								intent.setAction("android.intent.action.MAIN");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addCategory(Intent.CATEGORY_HOME);
								startActivity(intent);

							}
						})
				.setNegativeButton(R.string.no_exit, null);

		// Create the AlertDialog object and show it
		AlertDialog exitDialog = builder.create();
		exitDialog.show();
	}


	@Override
	protected void onResume() {
		// The Umeng session calls are paired: onResume here and onPause below, each before the
		// super call.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
