/*
 * Shows transit route plans to an event venue. onCreate reads the university and venue from the
 * intent and turns them into a searchable destination with ChangeKeyWord. It opens a progress
 * dialog and starts a BaiduMap search toward that point, with mCallBack as the receiver of its
 * messages. The callback closes the dialog on every message and shows a toast for each failure
 * code. On SEARCH_FINISHED it reads the plan from the map and fills the list with it. The map is
 * started in onResume and stopped in onPause and finish.
 */
package org.torbebex.xuanjianghui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKTransitRoutePlan;

import java.util.TimerTask;

import org.torbebex.xuanjianghui.adapters.RoutePlanAdapter;
import org.torbebex.xuanjianghui.api.BaiduMap;
import org.torbebex.xuanjianghui.utils.ChangeKeyWord;
import org.torbebex.xuanjianghui.utils.Constant;
import org.torbebex.xuanjianghui.view.MyActivity;

/**
 * 这个类用来实现乘车方案：根据学校和举办地点定位终点，并列出查到的乘车方案。
 */
public class RouteMapActivity extends MyActivity {
	
	private ListView mRoutePlanList;
	private BaiduMap mMap;
	private Handler.Callback mCallBack;
	private RoutePlanAdapter mRoutePlanAdapter;
	private String edPoint;
	private String mUniversity;
	private String mHoldPlace;
	
	
	//生命链部分
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_route_map);
		mRoutePlanList = (ListView) findViewById(R.id.lv_route_plan_information);
		// This must run before the BaiduMap constructor below, which receives mCallBack; calling
		// it later would hand the map a null callback.
		createCallBack();								//执行这个函数才可以接受下面的消息。
		Intent intent = getIntent();
		mUniversity = intent.getStringExtra("university");
		mHoldPlace = intent.getStringExtra("holdplace");
		
		ChangeKeyWord change = new ChangeKeyWord(mUniversity, mHoldPlace);				//拿到可以定位的地点。
		// Kept as a field because the SEARCH_FINISHED branch also passes this destination to
		// RoutePlanAdapter.
		edPoint = change.change();
		
		// The dialog stays up until the first message of any kind reaches the callback, which
		// calls finishDialog.
		showDialog();
		mMap = new BaiduMap(this, mCallBack);
		mMap.start();
		mMap.go(edPoint);
	}
	@Override
	protected void onResume() {
		// Restarts the map that onPause stopped.
		mMap.start();
		super.onResume();
	}
	@Override
	protected void onPause() {
		mMap.stop();
		super.onPause();
	}
	
	/**
	 * 返回主界面，控件。
	 * @param v
	 */
	public void returnToMain(View v) {
		finish();
	}
	
	/**
	 * 执行这个函数才可以接受下面的消息。
	 */
	private void createCallBack(){
		mCallBack = new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// The dialog is closed before the switch, so a message code with no matching case
			// still ends the wait.
			finishDialog();
			switch (msg.what) {
			case Constant.LOCATION_FAILED:
				Toast.makeText(getApplication(), "啊咧咧,定位出错了...", Toast.LENGTH_LONG).show();
			break;
			case Constant.NETWORK_WRONG:
				Toast.makeText(getApplication(), "啊咧咧,网络出错了...", Toast.LENGTH_SHORT).show();
			break;
			case Constant.OTHERS_WRONG:
				Toast.makeText(getApplication(), "啊咧咧,很遗憾,没有找到乘车信息..." , Toast.LENGTH_LONG).show();
			break;
			case Constant.TIME_UP:																		//定时任务发出的消息
				Toast.makeText(getApplication(), "啊咧咧,很遗憾,没有找到乘车信息..." , Toast.LENGTH_LONG).show();
				break;
			case Constant.SEARCH_FINISHED:
				// SEARCH_FINISHED only signals that a result exists; the plan is read from the map. A null
				// plan leaves the list as it was.
				MKTransitRoutePlan routePlan = mMap.getDetail();
				if (routePlan != null) {
					mRoutePlanAdapter = new RoutePlanAdapter(getApplication(), routePlan, edPoint);
					mRoutePlanList.setAdapter(mRoutePlanAdapter);
					mRoutePlanList.setDividerHeight(0);
				}
				break;
			}
			// Returning false lets the Handler go on to its own handleMessage after this callback.
			return false;
		}
		};
	}
	
	private MyTimerTask timerTask;
	private class MyTimerTask extends TimerTask{
		public void run() {
			Handler handler = new Handler();
			Message msg = new Message();
			msg.what = Constant.TIME_UP;
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void finish() {
		// returnToMain reaches this method too, so the map is stopped on every path that ends the
		// screen through finish.
		mMap.stop();
		super.finish();
		overridePendingTransition(R.anim.left_in_animation, R.anim.right_out_animation);
	}
}
