/*
 * Bound service that posts one status text to up to four social sites on a background thread, then
 * reports each result as a toast. A client calls updateStatus through the AIDL binder, and each
 * call starts its own UpdateStatusThread. That thread reads the stored access tokens from the
 * private auth_info preferences and calls the matching helper for each chosen site. Results travel
 * back as empty messages to a Handler built in onCreate, and handleMessage turns each message code
 * into a success or failure toast.
 */
package org.torbebex.xuanjianghui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import org.torbebex.xuanjianghui.aidl.ServiceAidl;
import org.torbebex.xuanjianghui.api.DoubanHelper;
import org.torbebex.xuanjianghui.api.QQHelper;
import org.torbebex.xuanjianghui.api.RenrenHelper;
import org.torbebex.xuanjianghui.api.SinaHelper;
import org.torbebex.xuanjianghui.utils.Constant;

public class UpdateStatusService extends Service implements Handler.Callback {
	/**
	 * options meaning SHARE_TO[]= {"sina", "renren", "qq" ,"douban"};
	 */

	private SharedPreferences authInfo;

	/**
	 * Created in onCreate on the main thread, so messages sent from worker threads are handled
	 * there, where toasts may be shown.
	 */
	private Handler handler;
	/**
	 * Failure codes, handled in handleMessage next to the success codes taken from Constant.
	 */
	private static final int SEND_SINA_ERROR = 4;
	private static final int SEND_RENREN_ERROR = 5;
	private static final int SEND_QQ_ERROR = 6;
	private static final int SEND_DOUBAN_ERROR = 7;

	@Override
	public void onCreate() {
		super.onCreate();
		this.authInfo = getSharedPreferences("auth_info",
				Context.MODE_PRIVATE);
		this.handler=new Handler(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		init(intent);

	}
	
	private void init(Intent intent) {

	}

	public IBinder onBind(Intent intent) {
		init(intent);
		return mBinder;
	}

	/**
	 * Returns at once: each call runs on a new thread, so several posts can be in flight together.
	 */
	private final ServiceAidl.Stub mBinder = new ServiceAidl.Stub() {
		@Override
		public void updateStatus(String link, String status, boolean[] shareTo)
				throws RemoteException {
			new Thread(new UpdateStatusThread(link, status, shareTo)).start();
		}
	};

	class UpdateStatusThread implements Runnable {
		String link;
		String status;
		boolean shareTo[];

		public UpdateStatusThread(String link, String status, boolean[] shareTo) {
			this.link = link;
			this.status = status;
			this.shareTo = shareTo;
		}

		@Override
		public void run() {
			// Sites are tried one after another on this thread in the order sina, renren, douban,
			// qq; shareTo needs at least four entries because every index up to 3 is read.
			if (shareTo[0]) {
				String accessToken=authInfo.getString("sina_access", null);
				// Without a stored token the site is skipped and no message is sent, so the user
				// sees no toast for it.
				if(accessToken!=null){
					if (SinaHelper
							.updateStatus(accessToken,
									status)) {
						handler.sendEmptyMessage(Constant.SINA);
					}
					else {
						handler.sendEmptyMessage(SEND_SINA_ERROR);
					}
				}
			}
			if (shareTo[1]) {
				String accessToken=authInfo.getString("renren_access", null);
				if(accessToken!=null){
				if (RenrenHelper
						.updateStatus(accessToken,
								status)) {
					handler.sendEmptyMessage(Constant.RENREN);
				} else {
					handler.sendEmptyMessage(SEND_RENREN_ERROR);
				}
				}
			}
			if (shareTo[3]) {
				String accessToken=authInfo.getString("douban_access", null);
				if(accessToken!=null){
				if (DoubanHelper
						.updateStatus(accessToken,
								status)) {
					handler.sendEmptyMessage(Constant.DOUBAN);
				} else {
					handler.sendEmptyMessage(SEND_DOUBAN_ERROR);
				}
			}
			}
			if (shareTo[2]) {
				String accessToken=authInfo.getString("qq_access", null);
				String openid=authInfo.getString("qq_openid", null);
				// QQ also needs an openid, and it is the only site that receives the link.
				if(accessToken!=null&&openid!=null){
				if (QQHelper.updateStatus(
						accessToken,
						openid, status,
						link)) {
					handler.sendEmptyMessage(Constant.QQ);
				} else {
					handler.sendEmptyMessage(SEND_QQ_ERROR);
				}
			}
			}
		}
	}

	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	public void onRebind(Intent intent) {
		super.onRebind(intent);

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case Constant.SINA:
			Toast.makeText(this, "消息已发送到新浪微博", Toast.LENGTH_SHORT).show();
			break;
		case Constant.RENREN:
			Toast.makeText(this, "新鲜事已同步到人人网", Toast.LENGTH_SHORT).show();
			break;
		case Constant.QQ:
			Toast.makeText(this, "状态已发送到QQ空间", Toast.LENGTH_SHORT).show();
			break;
		case Constant.DOUBAN:
			Toast.makeText(this, "消息已发送到豆瓣广播", Toast.LENGTH_SHORT).show();
			break;
		case SEND_SINA_ERROR:
			Toast.makeText(this, "消息发送到新浪微博失败", Toast.LENGTH_SHORT).show();
			break;
		case SEND_RENREN_ERROR:
			Toast.makeText(this, "新鲜事同步到人人网失败", Toast.LENGTH_SHORT).show();
			break;
		case SEND_QQ_ERROR:
			Toast.makeText(this, "状态发送到QQ空间失败", Toast.LENGTH_SHORT).show();
			break;
		case SEND_DOUBAN_ERROR:
			Toast.makeText(this, "消息发送到豆瓣广播失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		// Returning false lets the Handler go on to its own handleMessage after the toast.
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
