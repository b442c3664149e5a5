/*
 * Posts a Renren status, sending the access token as a form field through SnsHttp.post.
 */
package org.torbebex.xuanjianghui.api;

import org.json.JSONObject;

/**
 * 发人人网状态。地址由设置 renren.api 给出，见SnsSettings。
 */
public class RenrenHelper {

	/**
	 * 发一条状态。成功返回true；连接失败、非2xx或应答带error时返回false。
	 */
	public static boolean updateStatus(String accessToken, String status) {
		JSONObject answer = SnsHttp.post(SnsSettings.get("renren", "api") + "/v2/status/put", null,
				"access_token", accessToken, "content", status);
		// A 2xx JSON answer that contains "error" is still a failure.
		return answer != null && !answer.has("error");
	}
}
