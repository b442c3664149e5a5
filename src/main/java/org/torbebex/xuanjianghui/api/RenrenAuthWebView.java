/*
 * Renren sign-in page; all the work is done by SnsAuthWebView, using the "renren" settings.
 */
package org.torbebex.xuanjianghui.api;

import android.content.Context;

/**
 * 人人网的登录授权网页，设置见SnsSettings（renren.*）。
 */
public class RenrenAuthWebView extends SnsAuthWebView {

	public RenrenAuthWebView(Context context) {
		super(context, "renren");
	}
}
