/*
 * Douban sign-in page; all the work is done by SnsAuthWebView, using the "douban" settings.
 */
package org.torbebex.xuanjianghui.api;

import android.content.Context;

/**
 * 豆瓣的登录授权网页，设置见SnsSettings（douban.*）。
 */
public class DoubanAuthWebView extends SnsAuthWebView {

	public DoubanAuthWebView(Context context) {
		super(context, "douban");
	}
}
