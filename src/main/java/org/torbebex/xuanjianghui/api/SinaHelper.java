/*
 * Posts a Sina Weibo status, with the access token as a form field, through SnsHttp.post.
 */
package org.torbebex.xuanjianghui.api;

import org.json.JSONObject;

/**
 * 发新浪微博。地址由设置 sina.api 给出，见SnsSettings。
 */
public class SinaHelper {

	/**
	 * 发一条微博。成功返回true；连接失败、非2xx或应答带error_code时返回false。
	 */
	public static boolean updateStatus(String accessToken, String status) {
		JSONObject answer = SnsHttp.post(SnsSettings.get("sina", "api") + "/2/statuses/update.json", null,
				"access_token", accessToken, "status", status);
		// A 2xx JSON answer that carries "error_code" still counts as a failure.
		return answer != null && !answer.has("error_code");
	}
}
