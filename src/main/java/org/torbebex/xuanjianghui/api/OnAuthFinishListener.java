/*
 * Receives the outcome of SnsAuthWebView: each time the redirect is reached, either onAuthFinish
 * or onError is called.
 */
package org.torbebex.xuanjianghui.api;

/**
 * 社交平台授权完成的回调。
 */
public interface OnAuthFinishListener {
	/**
	 * @param accessToken 授权得到的access token
	 * @param expireTime token的过期时间（绝对时间，毫秒）
	 */
	public void onAuthFinish(String accessToken, long expireTime);

	public void onError(String message);
}
