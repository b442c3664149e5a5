/*
 * Posts a Douban status through SnsHttp.post, sending the token as a bearer header instead of a
 * form field.
 */
package org.torbebex.xuanjianghui.api;

import org.json.JSONObject;

/**
 * 发豆瓣广播。地址由设置 douban.api 给出，见SnsSettings。
 */
public class DoubanHelper {

	/**
	 * 发一条广播，token放在Authorization: Bearer里。成功返回true；连接失败、非2xx或应答带code时返回false。
	 */
	public static boolean updateStatus(String accessToken, String status) {
		JSONObject answer = SnsHttp.post(SnsSettings.get("douban", "api") + "/shuo/v2/statuses/", accessToken,
				"text", status);
		// A 2xx JSON answer that carries a "code" field is still counted as a failure.
		return answer != null && !answer.has("code");
	}
}
