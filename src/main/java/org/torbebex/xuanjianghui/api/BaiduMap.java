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
 * NETWORK_WRONG 网络出错，OTHERS_WRONG 没有找到方案，TIME_UP 超时没有答复。
 * 每次go()只报告一次。
 * 
 * 所有方法都要在主线程里调用；定位和查询的答复在别的线程里到达，先转到主线程再处理。
 */
public class BaiduMap {

	/**
	 * 查询乘车方案的城市，ChangeKeyWord认识的学校都在这里。
	 */
	public static final String CITY = "武汉";

	/**
	 * 从go()（或停止后重新start()）算起，等多久没有答复就报告TIME_UP，单位毫秒。
	 */
	public static final long TIME_OUT = 20 * 1000;

	private Context mContext;
	private Handler mHandler;						//主线程的Handler，所有报告都经过它

	private PhoneLocator mLocator;					//start()时新建，stop()时丢掉
	private TransitSearch mSearch;					//正在进行的查询

	private boolean mStarted;
	private int mSession;							//每次start()、stop()加一，丢掉过期的定位答复
	private int mRequest;							//每次go()、报告、stop()加一，丢掉过期的查询答复

	private boolean mPending;						//go()之后还没有报告
	private boolean mSearching;						//正在为这次go()查询
	private boolean mLocationFailed;				//最近一次定位失败，而且之后没有再定位
	private String mEndPoint;
	private PhoneLocation mLocation;				//最近一次定到的位置
	private MKTransitRoutePlan mPlan;				//最近一次查到的方案

	private Runnable mTimeUp = new Runnable() {
		public void run() {
			report(Constant.TIME_UP);
		}
	};

	/**
	 * @param context 用来检查网络状态
	 * @param callback 在主线程里收到上面的消息码
	 */
	public BaiduMap(Context context, Handler.Callback callback) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper(), callback);
	}

	/**
	 * 开始定位。已经开始时什么也不做。
	 * 如果有一次go()还没有报告（中间stop()过），就接着为它定位、查询，并重新计时。
	 */
	public void start() {
		if (mStarted) {
			return;
		}
		mStarted = true;
		mSession++;
		mLocationFailed = false;					//马上会有新的定位结果
		final int session = mSession;
		mLocator = new PhoneLocator(new PhoneLocationListener() {
			public void onLocated(final PhoneLocation location) {
				mHandler.post(new Runnable() {
					public void run() {
						if (session == mSession) {
							onLocation(location);
						}
					}
				});
			}

			public void onLocationFailed() {
				mHandler.post(new Runnable() {
					public void run() {
						if (session == mSession) {
							onLocation(null);
						}
					}
				});
			}
		});
		mLocator.start();
		if (mPending) {
			proceed();
		}
	}

	/**
	 * 停止定位和正在进行的查询，也停止计时；停止期间不会报告。可以重复调用。
	 * 还没有报告的go()会在下一次start()时接着进行。
	 */
	public void stop() {
		if (!mStarted) {
			return;
		}
		mStarted = false;
		mSession++;
		mLocator.stop();
		mLocator = null;
		mHandler.removeCallbacks(mTimeUp);
		cancelSearch();
	}

	/**
	 * 查从手机所在位置到终点的乘车方案。还没有定到位置时先记下终点，定到位置后再查。
	 * 结果通过回调报告一次。如果上一次go()还没有报告，它就被这一次取代，不再报告。
	 * @param endPoint 终点，ChangeKeyWord得到的关键词
	 */
	public void go(String endPoint) {
		mEndPoint = endPoint;
		mPlan = null;
		mHandler.removeCallbacks(mTimeUp);
		cancelSearch();
		mPending = true;
		if (!Utils.checkNetworkState(mContext)) {
			report(Constant.NETWORK_WRONG);
			return;
		}
		if (mStarted) {
			proceed();
		}
	}

	/**
	 * @return 最近一次查到的方案，收到SEARCH_FINISHED之后可用；没有时为null
	 */
	public MKTransitRoutePlan getDetail() {
		return mPlan;
	}

	/**
	 * 为还没有报告的go()开始计时，有位置就查询，否则等定位结果。
	 */
	private void proceed() {
		mHandler.postDelayed(mTimeUp, TIME_OUT);
		if (mLocation != null) {
			search();
		} else if (mLocationFailed) {
			mLocationFailed = false;
			mLocator.requestLocation();
		}
	}

	/**
	 * 定位结果，在主线程里处理。
	 * @param location 定到的位置，定位失败时为null
	 */
	private void onLocation(PhoneLocation location) {
		if (location == null) {
			mLocationFailed = true;
			if (mPending && !mSearching) {
				report(Constant.LOCATION_FAILED);
			}
			return;
		}
		mLocationFailed = false;
		mLocation = location;
		if (mPending && !mSearching) {
			search();
		}
	}

	private void search() {
		mSearching = true;
		final int request = mRequest;
		mSearch = new TransitSearch(new TransitSearchListener() {
			public void onTransitResult(final MKTransitRoutePlan plan, final int error) {
				mHandler.post(new Runnable() {
					public void run() {
						if (request == mRequest) {
							onSearchResult(plan, error);
						}
					}
				});
			}
		});
		mSearch.search(CITY, mLocation.getLatitude(), mLocation.getLongitude(), mEndPoint);
	}

	/**
	 * 查询结果，在主线程里处理。
	 */
	private void onSearchResult(MKTransitRoutePlan plan, int error) {
		mSearching = false;
		if (error == TransitSearch.RESULT_OK && plan != null && plan.getNumLines() > 0) {
			mPlan = plan;
			report(Constant.SEARCH_FINISHED);
		} else if (error == TransitSearch.ERROR_NETWORK) {
			report(Constant.NETWORK_WRONG);
		} else {
			report(Constant.OTHERS_WRONG);
		}
	}

	/**
	 * 丢掉正在进行的查询和它以后的答复。
	 */
	private void cancelSearch() {
		mRequest++;
		mSearching = false;
		if (mSearch != null) {
			mSearch.cancel();
			mSearch = null;
		}
	}

	/**
	 * 向回调报告这次go()的结果，只报告一次。
	 */
	private void report(int what) {
		if (!mPending) {
			return;
		}
		mPending = false;
		mHandler.removeCallbacks(mTimeUp);
		cancelSearch();
		mHandler.sendEmptyMessage(what);
	}
}
