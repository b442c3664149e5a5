/*
 * QQ sign-in page. Once the shared redirect handling yields a token, it looks up the openid on a
 * new thread and posts the outcome back to the main thread. It overrides authFinish and authError,
 * so a listener set with setOnAuthFinishListener is never called; callers register an
 * OnQQAuthFinishListener instead.
 */
package org.torbebex.xuanjianghui.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * QQ的登录授权网页，设置见SnsSettings（qq.*）。得到token后还要在后台线程查询openid，
 * 结果在主线程通过OnQQAuthFinishListener报告（不用setOnAuthFinishListener）。
 */
public class QQAuthWebView extends SnsAuthWebView {

	public interface OnQQAuthFinishListener {
		/**
		 * @param expiresTime token的过期时间（绝对时间，毫秒）
		 */
		public void onQQAuthFinish(String accessToken, String openID, long expiresTime);

		public void onError(String message);
	}

	/**
	 * The openid lookup runs on a worker thread, so results go through this main-looper Handler
	 * before they reach the listener.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnQQAuthFinishListener qqListener;

	public QQAuthWebView(Context context) {
		super(context, "qq");
	}

	public void setOnQQAuthFinishListener(OnQQAuthFinishListener listener) {
		this.qqListener = listener;
	}

	@Override
	void authFinish(final String accessToken, final long expireTime) {
		// getOpenID does network I/O, which Android does not allow on the main thread where
		// shouldOverrideUrlLoading runs.
		new Thread(new Runnable() {
			public void run() {
				final String openID = QQHelper.getOpenID(accessToken);
				mainHandler.post(new Runnable() {
					public void run() {
						// qqListener is read when the result is delivered, not when the thread
						// starts, so a listener set in the meantime still receives it.
						if (openID == null)
							authError("没有得到openid");
						else if (qqListener != null)
							qqListener.onQQAuthFinish(accessToken, openID, expireTime);
					}
				});
			}
		}).start();
	}

	@Override
	void authError(String message) {
		if (qqListener != null)
			qqListener.onError(message);
	}
}
