/*
 * Shows the saved collection of Information entries from InformationDatabase as a list, where a
 * left swipe deletes an entry and an alarm control sets or cancels a reminder. Loading runs on a
 * worker thread bracketed by two handler messages: the first shows the progress dialog, and the
 * second builds the list and adapter on the UI thread and hides it. The adapter gets the same
 * handler, and its alarm messages route to deleteAlarmAt or addAlarmAt by row position. Deletions
 * and alarm edits change myCollectionList and the database together, then refresh the adapter.
 */
package org.torbebex.xuanjianghui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.torbebex.xuanjianghui.adapters.MyCollectionListAdapter;
import org.torbebex.xuanjianghui.database.InformationDatabase;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.utils.AlarmUtils;
import org.torbebex.xuanjianghui.utils.Constant;
import org.torbebex.xuanjianghui.view.MyActivity;

public class MyCollectionActivity extends MyActivity implements Handler.Callback {

	private Handler handler;
	private ArrayList<Information> myCollectionList;
	private int screenWidth;
	private InformationDatabase infoDatabase;
	private MyCollectionListAdapter myCollectionAdapter;
	private ListView myCollectionListView;
	private TimePicker timePicker;
	private DatePicker datePicker;
	private AlertDialog timePickDialog;
	private Information info;
	private Date date;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		setContentView(R.layout.activity_my_collection);
		handler = new Handler(this);
		// Data loads off the UI thread; initCompnent waits for the finish message, so the list
		// view has no adapter until then.
		new Thread(new InitDataThread()).start();
	}

	private void initData() {
		infoDatabase = new InformationDatabase(this);
		myCollectionList = infoDatabase.getAll();
	}

	private void initCompnent() {
		myCollectionListView = (ListView) findViewById(R.id.lv_mycollection_informations);
		myCollectionAdapter = new MyCollectionListAdapter(this,
				myCollectionList, handler);
		myCollectionListView.setAdapter(myCollectionAdapter);
		myCollectionListView.setDrawSelectorOnTop(false);
		// The touch listener sees events before item clicks, so a swipe it consumes does not also
		// open the details screen.
		myCollectionListView.setOnTouchListener(new ListLeftMoveListener());
		myCollectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(MyCollectionActivity.this, DetailsActivity.class);
				// The clicked Information is passed whole as an intent extra for DetailsActivity.
				intent.putExtra("information", myCollectionList.get(position));

				startActivity(intent);
				MyCollectionActivity.this.overridePendingTransition(
						R.anim.right_in_animation, R.anim.left_out_animation);
			}

		});

	}
	/**
	 * Tracks one gesture per press: x and y are the down point, mx is how far left the finger has
	 * moved, and position is the row under the down point. result turns true past 30 pixels, so
	 * the up event is consumed.
	 */
	private class ListLeftMoveListener implements View.OnTouchListener {
		boolean arrowRotated;
		float x, y;
		int mx;
		boolean result;

		int position;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				arrowRotated = false;
				result = false;
				mx = 0;
				// pointToPosition gives an adapter position; the row view is later fetched as
				// position minus the first visible position, because getChildAt indexes only
				// visible children.
				position = ((ListView) v).pointToPosition((int) x, (int) y);
				break;
			case MotionEvent.ACTION_MOVE:
				if (position == ListView.INVALID_POSITION) // 按下处没有列表项
					break;
				// Only leftward moves (positive mx) scroll the row; rightward moves are ignored
				// and leave the last offset.
				mx = (int) (x - event.getX());
				if (mx > 0) {
					if (mx > 30) {
						result = true;
					}
					View view = ((ListView) v).getChildAt(position
							- ((ListView) v).getFirstVisiblePosition());
					view.scrollTo(mx, 0);
					View arrow = view.findViewById(R.id.iv_item_delete_array);// 翻转箭头
					if (arrowRotated) {
						// Example: on a 600-pixel row the arrow flips once mx passes 200 and flips
						// back when mx drops below 200; arrowRotated keeps each rotation from
						// restarting on every move event.
						if (mx < view.getWidth() / 3) {
							rerotateArrow(arrow);
							arrowRotated = false;
						}
					} else {
						if (mx > view.getWidth() / 3) {
							rotateArrow(arrow);
							arrowRotated = true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (position == ListView.INVALID_POSITION)
					break;
				View childView = ((ListView) v).getChildAt(position
						- ((ListView) v).getFirstVisiblePosition());
				childView.clearFocus();
				// Releasing under half the row width (under 300 pixels on a 600-pixel row) snaps
				// the row back; at or beyond it the row is deleted.
				if (mx < childView.getWidth() / 2) {
					childView.scrollTo(0, 0);
					// 翻转箭头
					if (arrowRotated) {
						View arrow = childView
								.findViewById(R.id.iv_item_delete_array);
						rerotateArrow(arrow);
					}
				} else {// 删除该项
					deleteListItem(position,
							((ListView) v).getFirstVisiblePosition(), mx);
					// Consuming the up event after a delete keeps the list from treating the swipe
					// as an item click.
					return true;
				}
				// After a snap-back, the up event is consumed only if the finger went more than 30
				// pixels left.
				return result;
			default:
				break;
			}
			// Down and move events return false, so the list still scrolls vertically and handles
			// presses itself.
			return false;
		}

	}

	private void rotateArrow(View v) {
		Animation a = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(300);
		// setFillAfter keeps the arrow at its end angle after the 300 ms turn, so rotateArrow and
		// rerotateArrow must alternate to match what is drawn.
		a.setFillAfter(true);
		v.startAnimation(a);

	}

	private void rerotateArrow(View v) {
		Animation a = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(300);
		a.setFillAfter(true);
		v.startAnimation(a);
	}
	private void deleteListItem(final int position, final int firstVisible,
			int currentX) {
		// Slides the row from the swiped offset to a full screen width left in 100 ms; the data
		// removal waits until the slide ends.
		Animation a = new TranslateAnimation(currentX * -1, screenWidth * -1, 0,
				0);
		a.setDuration(100);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				System.out.println("list.size--->>>" + myCollectionList.size());
				Information info=myCollectionList.get(position);
				// The entry is deleted from the database by company and university name, then the
				// same index is removed from the list so both stay aligned.
				infoDatabase.delete(info.companyName, info.universityName);
				myCollectionList.remove(position);
				myCollectionAdapter.notifyDataSetChanged();
				animation.cancel();

			}
		});
		myCollectionListView.getChildAt(position - firstVisible).startAnimation(
				a);

	}

	/**
	 * 加载收藏列表的线程
	 * 
	 */
	class InitDataThread implements Runnable {

		@Override
		public void run() {
			// Both messages are sent from the worker thread and handled on the UI thread, where
			// the dialog and views are touched.
			handler.sendEmptyMessage(Constant.MSG_MYCOLLECTION_START_INIT_DATA);
			initData();
			handler.sendEmptyMessage(Constant.MSG_MYCOLLECTION_FINISH_INIT_DATA);
		}

	}

	@Override
	protected void onResume() {
		
		// A non-null adapter means a load has already finished, so returning to this screen
		// reloads from the database; on the first resume after onCreate the initial load is
		// already running.
		if (myCollectionAdapter != null) {
			new Thread(new InitDataThread()).start();

		}
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		case Constant.MSG_MYCOLLECTION_FINISH_INIT_DATA:
			initCompnent();
			finishDialog();
			break;
		case Constant.MSG_MYCOLLECTION_START_INIT_DATA:
			showDialog();
			break;
		case Constant.MSG_MYCOLLECTION_ALARM_CHECK:
			// 点击了闹钟按钮，arg2为0表示取消闹钟
			int pos1 = msg.arg1;
			if (msg.arg2 == 0)
				deleteAlarmAt(pos1);
			else
				addAlarmAt(pos1);
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Cancels by the same company and university pair used when setting the alarm, then stores the
	 * cleared flag.
	 */
	private void deleteAlarmAt(int position) {
		Information info = myCollectionList.get(position);
		AlarmUtils.cancelAlarm(this, info.companyName,
				info.universityName);
		info.hasAlarm = false;
		infoDatabase.update(info);
		myCollectionList.set(position, info);
		myCollectionAdapter.notifyDataSetChanged();
	}

	private void addAlarmAt(final int position) {
		// info and date are fields because the OK listener below reads them after this method
		// returns.
		info = myCollectionList.get(position);
		// alarmTime is parsed as a date string, in the toGMTString form the OK button writes back.
		date = new Date(info.alarmTime);
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		
		View timePickView = getLayoutInflater().inflate(R.layout.time_chooser_dialog_layout,null);
		timePicker = (TimePicker) timePickView.findViewById(R.id.tp_time_dialog_timepicker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(date.getHours());
		timePicker.setCurrentMinute(date.getMinutes());
		
		datePicker=(DatePicker)timePickView.findViewById(R.id.dp_time_dialog_datepicker);
		// java.util.Date counts years from 1900, hence the +1900 here and -1900 on OK; months are
		// zero-based in both Date and DatePicker, so they pass through unchanged.
		datePicker.init(date.getYear()+1900, date.getMonth(), date.getDate(), null);
	
		ImageView okBtn=(ImageView)timePickView.findViewById(R.id.iv_time_dialog_ok);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				date.setDate(datePicker.getDayOfMonth());
				date.setMonth(datePicker.getMonth());
				date.setYear(datePicker.getYear()-1900);
				date.setHours(timePicker.getCurrentHour());
				date.setMinutes(timePicker.getCurrentMinute());
				// Only a future time schedules an alarm; a past time shows a toast and leaves the
				// entry unchanged, and the dialog closes in both cases.
				if (date.getTime() > System.currentTimeMillis()) {
					AlarmUtils.setAlarm(MyCollectionActivity.this, info.companyName,
							info.universityName, date.getTime());
					info.hasAlarm = true;
					info.alarmTime = date.toGMTString();
					infoDatabase.update(info);
					myCollectionList.set(position, info);
					myCollectionAdapter.notifyDataSetChanged();
				} else
					Toast.makeText(MyCollectionActivity.this,
							R.string.set_time_passed, Toast.LENGTH_SHORT).show();

				timePickDialog.dismiss();
			}
		});
		
		timePickDialog=builder.setView(timePickView).create();
		timePickDialog.show();
		
	}

}
