/*
 * Small HTTP layer for the sharing helpers. form() encodes parameters, request() sends a GET or a
 * form POST and returns the body only for a 2xx status, and post() combines the two and parses the
 * answer as JSON. Every failure (connection, status or parse) becomes null, so callers only test
 * for null. Calls block and must not run on Android's main thread.
 */
package org.torbebex.xuanjianghui.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各社交平台Helper共用的HTTP请求。
 */
final class SnsHttp {
	/** 连接和读取的超时，毫秒 */
	private static final int TIMEOUT = 10 * 1000;

	private SnsHttp() {
	}

	/** 把"名,值,名,值…"编成UTF-8的表单 a=1&amp;b=2；null值当作空串。 */
	static String form(String... namesAndValues) {
		StringBuilder sb = new StringBuilder();
		try {
			// i + 1 < length drops a trailing name that has no value: ("a","1","b") gives "a=1".
			for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
				if (sb.length() > 0)
					sb.append('&');
				// A null value becomes empty, so ("title", null) gives "title=".
				String value = namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1];
				// URLEncoder does form encoding: "a b" becomes "a+b" and "," becomes "%2C".
				sb.append(URLEncoder.encode(namesAndValues[i], "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java runtime must support UTF-8, so this branch is never reached.
			throw new AssertionError(e);
		}
		return sb.toString();
	}

	/**
	 * Sends a request, as a form POST when form is not null, else as GET, with an
	 * "Authorization: Bearer" header when bearer is not null. Returns the answer's text on a 2xx
	 * status, and null on any other status or a failed connection.
	 */
	static String request(String address, String form, String bearer) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(address).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (bearer != null)
				conn.setRequestProperty("Authorization", "Bearer " + bearer);
			if (form != null) {
				// The body is encoded once so that the fixed length matches the bytes actually
				// written. "宣讲" is 2 characters but 6 bytes in UTF-8.
				byte[] body = form.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			// With no body written, getResponseCode sends the request as a GET.
			int code = conn.getResponseCode();
			// A non-2xx answer returns null without reading the error body; the finally block
			// below still disconnects.
			if (code < 200 || code >= 300)
				return null;
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// The loop ends when read() returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0;)
					bytes.write(buffer, 0, n);
				// Decoding only after all bytes are in means a multi-byte character split across
				// two 4096-byte reads still decodes correctly.
				return bytes.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit, including the early null return for a non-2xx status.
			if (conn != null)
				conn.disconnect();
		}
	}

	/** POST表单，返回2xx应答的JSON对象；其他状态、连接失败或不是JSON时返回null。 */
	static JSONObject post(String address, String bearer, String... namesAndValues) {
		// form() always returns a string, even "" when there are no pairs, so post() always sends
		// a POST.
		String answer = request(address, form(namesAndValues), bearer);
		if (answer == null)
			return null;
		try {
			return new JSONObject(answer);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
