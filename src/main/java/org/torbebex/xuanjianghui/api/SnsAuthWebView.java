/*
 * Shared sign-in WebView. The constructor loads the network's authorization page and checks every
 * navigation. When a URL matches the redirect address, its parameters decide between authFinish()
 * and authError(), and the navigation is stopped. Subclasses override those two hooks
 * (QQAuthWebView does) to change what is done with the token.
 */
package org.torbebex.xuanjianghui.api;

import java.util.Map;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 各社交平台授权网页的共同部分：打开登录页（OAuth 2 implicit grant），页面跳到回调地址时从中读出
 * access_token 和 expires_in，交给authFinish()；回调地址带error或没有token时交给authError()。
 */
class SnsAuthWebView extends WebView {

	private OnAuthFinishListener listener;

	SnsAuthWebView(Context context, String network) {
		super(context);
		// The redirect is read once, so the page and the check below use the same address.
		final String redirect = SnsSettings.get(network, "redirect");
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Map<String, String> answer = SnsSettings.parseRedirect(redirect, url);
				if (answer == null)
					return false; // 还在登录页里，照常加载
				String token = answer.get("access_token");
				// An empty token counts as missing and falls through to the error branches.
				if (token != null && token.length() > 0) {
					authFinish(token, SnsSettings.expireTime(answer.get("expires_in")));
				} else if (answer.containsKey("error_description")) {
					authError(answer.get("error_description"));
				} else {
					authError(answer.containsKey("error") ? answer.get("error") : "没有得到access_token");
				}
				return true;
			}
		});
		// Loading starts inside the constructor, before any listener can be set. Results that
		// arrive while listener is null are dropped by authFinish and authError.
		loadUrl(SnsSettings.authUrl(network, redirect));
	}

	public void setOnAuthFinishListener(OnAuthFinishListener listener) {
		this.listener = listener;
	}

	/** 得到token，expireTime为绝对时间（毫秒）。 */
	void authFinish(String accessToken, long expireTime) {
		if (listener != null)
			listener.onAuthFinish(accessToken, expireTime);
	}

	void authError(String message) {
		if (listener != null)
			listener.onError(message);
	}
}
