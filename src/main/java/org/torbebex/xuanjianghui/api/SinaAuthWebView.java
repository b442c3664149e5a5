/*
 * Sina Weibo sign-in page; all the work is done by SnsAuthWebView, using the "sina" settings.
 */
package org.torbebex.xuanjianghui.api;

import android.content.Context;

/**
 * 新浪微博的登录授权网页，设置见SnsSettings（sina.*）。
 */
public class SinaAuthWebView extends SnsAuthWebView {

	public SinaAuthWebView(Context context) {
		super(context, "sina");
	}
}
