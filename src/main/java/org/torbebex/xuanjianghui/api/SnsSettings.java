/*
 * Default settings for each network, plus the helpers SnsAuthWebView needs. authUrl() builds the
 * implicit-grant login address, parseRedirect() recognises the redirect and pulls out its
 * parameters, and expireTime() turns expires_in into an absolute time. The helper classes call
 * get() for every address they use.
 */
package org.torbebex.xuanjianghui.api;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 各社交平台的设置，以及授权网页共用的登录地址拼接和回调地址解析。
 * <p>
 * Each setting is the Java system property "&lt;network&gt;.&lt;key&gt;" (network is sina, renren,
 * qq or douban; key is auth, api, redirect, client_id or scope, plus qq.me). It is read each time
 * it is used, so a run can point the app at other addresses at any time. The defaults are the
 * networks' real addresses. The app's registered client ids are not known: their defaults are
 * placeholders, and signing in to a real network fails until they are set.
 */
final class SnsSettings {

	/**
	 * Filled once by the static block below; afterwards it is only read, through get().
	 */
	private static final Map<String, String> DEFAULTS = new HashMap<String, String>();
	static {
		// 新浪微博
		DEFAULTS.put("sina.auth", "https://api.weibo.com/oauth2/authorize");
		DEFAULTS.put("sina.api", "https://api.weibo.com");
		DEFAULTS.put("sina.redirect", "https://api.weibo.com/oauth2/default.html");
		DEFAULTS.put("sina.client_id", "sina-client-id"); // 占位
		// An empty scope makes authUrl() leave out the scope parameter.
		DEFAULTS.put("sina.scope", "");
		// 人人网
		DEFAULTS.put("renren.auth", "https://graph.renren.com/oauth/authorize");
		DEFAULTS.put("renren.api", "https://api.renren.com");
		DEFAULTS.put("renren.redirect", "http://graph.renren.com/oauth/login_success.html");
		DEFAULTS.put("renren.client_id", "renren-client-id"); // 占位
		DEFAULTS.put("renren.scope", "status_update");
		// QQ空间；qq.me 查询openid
		DEFAULTS.put("qq.auth", "https://graph.qq.com/oauth2.0/authorize");
		DEFAULTS.put("qq.api", "https://graph.qq.com");
		DEFAULTS.put("qq.me", "https://graph.qq.com/oauth2.0/me");
		DEFAULTS.put("qq.redirect", "auth://tauth.qq.com/");
		DEFAULTS.put("qq.client_id", "qq-client-id"); // 占位
		DEFAULTS.put("qq.scope", "add_share");
		// 豆瓣
		DEFAULTS.put("douban.auth", "https://www.douban.com/service/auth2/auth");
		DEFAULTS.put("douban.api", "https://api.douban.com");
		// The redirect must be the one registered with the app on Douban, which is unknown too.
		DEFAULTS.put("douban.redirect", "http://localhost/douban/callback"); // 占位
		DEFAULTS.put("douban.client_id", "douban-client-id"); // 占位
		DEFAULTS.put("douban.scope", "shuo_basic_r,shuo_basic_w");
	}

	private SnsSettings() {
	}

	/** 读取设置 network.key，没有设置时用默认值。 */
	static String get(String network, String key) {
		String value = System.getProperty(network + "." + key);
		// A key that is missing in both places gives null; for example, get("sina", "me").
		return value != null ? value : DEFAULTS.get(network + "." + key);
	}

	/** 登录页地址（OAuth 2 implicit grant）。 */
	static String authUrl(String network, String redirect) {
		// The redirect is percent-encoded: ':' and '/' become %3A and %2F.
		String url = get(network, "auth") + "?"
				+ SnsHttp.form("client_id", get(network, "client_id"), "redirect_uri", redirect,
						"response_type", "token", "display", "mobile");
		// Example: douban's "shuo_basic_r,shuo_basic_w" is appended as
		// "&scope=shuo_basic_r%2Cshuo_basic_w".
		String scope = get(network, "scope");
		if (scope != null && scope.length() > 0)
			url += "&" + SnsHttp.form("scope", scope);
		return url;
	}

	/**
	 * Returns the parameters of url when it is the redirect address (the part before '?' and '#'
	 * equal, a trailing '/' ignored): the query's, then the fragment's, which win. Returns null for
	 * any other address, which the web view then loads as usual.
	 */
	static Map<String, String> parseRedirect(String redirect, String url) {
		if (url == null || redirect == null || !trim(url).equals(trim(redirect)))
			return null;
		Map<String, String> params = new HashMap<String, String>();
		int hash = url.indexOf('#');
		int query = url.indexOf('?');
		// A '?' that comes after '#' belongs to the fragment, so a query is parsed only when it
		// comes before the fragment.
		if (query >= 0 && (hash < 0 || query < hash))
			putParams(params, url.substring(query + 1, hash < 0 ? url.length() : hash));
		// The fragment is parsed second, so its values replace query values with the same name.
		// The implicit grant puts the token there.
		if (hash >= 0)
			putParams(params, url.substring(hash + 1));
		return params;
	}

	/** expires_in（秒）换成绝对过期时间（毫秒）；没有或无法解析时按0秒算。 */
	static long expireTime(String expiresIn) {
		long seconds = 0;
		try {
			// Example: "7200" gives now + 7,200,000 ms. For null (NullPointerException) or "abc",
			// seconds stays 0, so the token is already expired.
			seconds = Long.parseLong(expiresIn.trim());
		} catch (RuntimeException e) {
			// null 或不是数字
		}
		return System.currentTimeMillis() + seconds * 1000;
	}

	/** 去掉'?'、'#'之后的部分和末尾的'/' */
	private static String trim(String url) {
		int end = url.length();
		int hash = url.indexOf('#');
		int query = url.indexOf('?');
		if (hash >= 0)
			end = hash;
		if (query >= 0 && query < end)
			end = query;
		while (end > 0 && url.charAt(end - 1) == '/')
			end--;
		return url.substring(0, end);
	}

	private static void putParams(Map<String, String> params, String encoded) {
		for (String pair : encoded.split("&")) {
			// Empty pieces from "&&" or a trailing '&' are skipped.
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			// A bad escape such as "%zz" makes URLDecoder throw IllegalArgumentException; only
			// that pair is lost. A name without '=' maps to "", and a repeated name keeps its last
			// value.
			try {
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new AssertionError(e);
			} catch (IllegalArgumentException e) {
				// 编码有误的参数忽略
			}
		}
	}
}
