/*
 * Finds the phone's position, then searches for a transit route from there to a given end point,
 * and reports exactly one outcome per go() through a Handler on the main looper. Location and
 * search callbacks are reposted to mHandler, so every field is read and written on the main
 * thread. mPending marks a go() still waiting for its report. report() clears that flag and the
 * timer, which makes any later result or timeout for the same request silent. A search starts
 * either in go(), when a position is already known, or in onLocation() when the first fix arrives.
 * start() and stop() bracket the locator's lifetime.
 */
package org.torbebex.xuanjianghui.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.PhoneLocation;
import com.baidu.location.PhoneLocationListener;
import com.baidu.location.PhoneLocator;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.TransitSearch;
import com.baidu.mapapi.search.TransitSearchListener;

import org.torbebex.xuanjianghui.utils.Constant;
import org.torbebex.xuanjianghui.utils.Utils;

/**
 * 地图：先给手机定位，再在武汉市内查从手机所在位置到终点的乘车方案。
 * 
 * 结果通过构造时给的Handler.Callback在主线程里报告，消息码取自Constant：
 * SEARCH_FINISHED 查到了方案（用getDetail()拿），LOCATION_FAILED 定位失败，
 * NETWORK_WRONG 没有网络，OTHERS_WRONG 没有找到方案，TIME_UP 超时没有答复。
 * 每次go()只报告一次。所有方法都要在主线程里调用。
 */
public class BaiduMap {

	/* 查询乘车方案的城市，ChangeKeyWord认识的学校都在这里 */
	private static final String CITY = "武汉";

	/* 从go()（或停止后重新start()）算起，等多久没有答复就报告TIME_UP，单位毫秒 */
	private static final long TIME_OUT = 20 * 1000;

	private Context mContext;
	private Handler mHandler;						//主线程的Handler，所有报告都经过它
	private PhoneLocator mLocator;					//start()时新建，stop()时丢掉
	private TransitSearch mSearch;					//正在进行的查询
	private PhoneLocation mLocation;				//最近一次定到的位置
	private String mEndPoint;
	private boolean mPending;						//go()之后还没有报告
	private MKTransitRoutePlan mPlan;				//最近一次查到的方案

	/**
	 * A single shared Runnable, so that removeCallbacks(mTimeUp) in stop() and report() cancels
	 * exactly the timer that is running.
	 */
	private Runnable mTimeUp = new Runnable() {
		public void run() {
			report(Constant.TIME_UP);
		}
	};

	public BaiduMap(Context context, Handler.Callback callback) {
		mContext = context;
		// Bound to the main looper rather than the caller's, so reports and reposted callbacks
		// always run on the main thread.
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	/**
	 * 开始定位，已经开始时什么也不做。还没有报告的go()重新计时，定到位置后接着查询。
	 */
	public void start() {
		// A non-null mLocator serves as the "started" flag. onLocation() also tests it, to drop
		// fixes that arrive after stop().
		if (mLocator != null) {
			return;
		}
		mLocator = new PhoneLocator(new PhoneLocationListener() {
			public void onLocated(final PhoneLocation location) {
				mHandler.post(new Runnable() {
					public void run() {
						onLocation(location);
					}
				});
			}

			public void onLocationFailed() {
				mHandler.post(new Runnable() {
					public void run() {
						onLocation(null);
					}
				});
			}
		});
		mLocator.start();
		// stop() removed the timer, so a go() still waiting gets a fresh full TIME_OUT when
		// locating restarts.
		if (mPending) {
			mHandler.postDelayed(mTimeUp, TIME_OUT);
		}
	}

	/**
	 * 停止定位、正在进行的查询和计时。可以重复调用。
	 */
	public void stop() {
		if (mLocator == null) {
			return;
		}
		mLocator.stop();
		mLocator = null;
		// mPending is left set, so a go() interrupted by stop() resumes after the next start() and
		// still gets its one report.
		mHandler.removeCallbacks(mTimeUp);
		if (mSearch != null) {
			mSearch.cancel();
			mSearch = null;
		}
	}

	/**
	 * 查从手机所在位置到终点的乘车方案，还没有定到位置时等定位结果。
	 * @param endPoint 终点，ChangeKeyWord得到的关键词
	 */
	public void go(String endPoint) {
		mEndPoint = endPoint;
		// Cleared so that getDetail() cannot hand back the previous request's plan while this
		// request is running.
		mPlan = null;
		// Set before the network check, because report() ignores calls while mPending is false;
		// otherwise NETWORK_WRONG would never be sent.
		mPending = true;
		if (!Utils.checkNetworkState(mContext)) {
			report(Constant.NETWORK_WRONG);
			return;
		}
		// The timer starts only after the network check passes. With no network, the report has
		// already been sent and no timer is needed.
		mHandler.postDelayed(mTimeUp, TIME_OUT);
		// Without a known position, onLocation() starts the search once the first fix arrives.
		if (mLocation != null) {
			search();
		}
	}

	/**
	 * @return 最近一次查到的方案，收到SEARCH_FINISHED之后可用；没有时为null
	 */
	public MKTransitRoutePlan getDetail() {
		return mPlan;
	}

	/* 定位结果，在主线程里处理；定位失败时location为null */
	private void onLocation(PhoneLocation location) {
		// After stop(), a fix that was posted earlier but handled later is ignored.
		if (mLocator == null) {
			return;
		}
		// Kept even when no request is waiting, so a later go() can search at once. A failed fix
		// stores null and forgets the earlier position.
		mLocation = location;
		// Skip when no go() is waiting, or when its search is already under way.
		if (!mPending || mSearch != null) {
			return;
		}
		if (location == null) {
			report(Constant.LOCATION_FAILED);
		} else {
			search();
		}
	}

	private void search() {
		mSearch = new TransitSearch(new TransitSearchListener() {
			public void onTransitResult(final MKTransitRoutePlan plan, final int error) {
				mHandler.post(new Runnable() {
					public void run() {
						onSearchResult(plan, error);
					}
				});
			}
		});
		// mLocation is non-null here: go() checks it, and onLocation() only calls search() with a
		// fix.
		mSearch.search(CITY, mLocation.getLatitude(), mLocation.getLongitude(), mEndPoint);
	}

	/* 查询结果，在主线程里处理 */
	private void onSearchResult(MKTransitRoutePlan plan, int error) {
		// mSearch is null when stop() has cancelled the search, so a result arriving afterwards is
		// dropped.
		if (mSearch == null) {
			return;
		}
		mSearch = null;
		// An answer with no error but zero lines is reported as OTHERS_WRONG, the same as a failed
		// search.
		if (error == TransitSearch.RESULT_OK && plan.getNumLines() > 0) {
			mPlan = plan;
			report(Constant.SEARCH_FINISHED);
		} else {
			report(Constant.OTHERS_WRONG);
		}
	}

	/* 向回调报告这次go()的结果，只报告一次 */
	private void report(int what) {
		// Example: TIME_UP fires at 20 s and clears mPending, so a search result arriving at 25 s
		// is handled but not reported.
		if (!mPending) {
			return;
		}
		mPending = false;
		mHandler.removeCallbacks(mTimeUp);
		mHandler.sendEmptyMessage(what);
	}
}
