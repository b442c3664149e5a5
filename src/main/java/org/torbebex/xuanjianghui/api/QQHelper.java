/*
 * Talks to QQ over SnsHttp. getOpenID turns an access token into the openid, and updateStatus uses
 * the token and openid to share a link to QQ Zone.
 */
package org.torbebex.xuanjianghui.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到QQ空间。地址由设置 qq.api 和 qq.me 给出，应用id由 qq.client_id 给出，见SnsSettings。
 */
public class QQHelper {
	/** QQ空间分享标题的最大长度 */
	private static final int TITLE_LENGTH = 36;

	/**
	 * 分享一条链接，status作为标题（截到36个字）和评论。
	 * link是宣讲会页面在网站上的路径，前面加上网站地址（设置 xjh.site，同OriginalWebActivity）。成功（ret为0）返回true；连接失败、非2xx或ret不为0时返回false。
	 */
	public static boolean updateStatus(String accessToken, String openid, String status, String link) {
		// Example: a 50-character status gives a 36-character title, while the comment keeps all
		// 50 characters. A null status stays null, and form() sends it as an empty value.
		String title = status == null || status.length() <= TITLE_LENGTH ? status : status.substring(0, TITLE_LENGTH);
		// No bearer header is sent; QQ gets the token, app id and openid as form fields.
		JSONObject answer = SnsHttp.post(SnsSettings.get("qq", "api") + "/share/add_share", null,
				"access_token", accessToken, "oauth_consumer_key", SnsSettings.get("qq", "client_id"),
				"openid", openid, "format", "json", "title", title,
				"url", System.getProperty("xjh.site", "http://xjh.haitou.cc") + link, "comment", status);
		// A missing "ret" defaults to -1, so an answer without it counts as a failure.
		return answer != null && answer.optInt("ret", -1) == 0;
	}

	/**
	 * 查询access token对应的openid，应答形如 callback( {"client_id":"…","openid":"…"} );
	 * 出错时返回null。会联网，不要在主线程调用。
	 */
	public static String getOpenID(String accessToken) {
		String answer = SnsHttp.request(SnsSettings.get("qq", "me") + "?" + SnsHttp.form("access_token", accessToken),
				null, null);
		if (answer == null)
			return null;
		// The JSON is cut out from the first '{' to the last '}'. For example, callback(
		// {"openid":"x"} ); becomes {"openid":"x"}.
		int start = answer.indexOf('{');
		int end = answer.lastIndexOf('}');
		if (start < 0 || end < start)
			return null;
		try {
			// An empty or missing openid is returned as null, the same as any other failure.
			String openid = new JSONObject(answer.substring(start, end + 1)).optString("openid", "");
			return openid.length() > 0 ? openid : null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
