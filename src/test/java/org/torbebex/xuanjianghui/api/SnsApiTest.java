/*
 * Covers the sign-in and posting side of the social API. SinaAuthWebView's WebViewClient turns a
 * redirect URL into a token and an absolute expiry, or into an error message, for its
 * OnAuthFinishListener. Each site's helper posts a status with a token issued by the SnsSite of
 * the test server. Tokens are checked per site, so one site refuses another site's token.
 */
package org.torbebex.xuanjianghui.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torbebex.xuanjianghui.stubs.AppRunner;
import org.torbebex.xuanjianghui.stubs.SnsSite;

@RunWith(RobolectricTestRunner.class)
public class SnsApiTest {

	@Test
	public void signInReadsTokenAndAbsoluteExpiryOrErrorFromTheRedirect() {
		SinaAuthWebView web = new SinaAuthWebView(RuntimeEnvironment.getApplication());
		final List<Object> got = new ArrayList<>();
		web.setOnAuthFinishListener(new OnAuthFinishListener() {
			public void onAuthFinish(String accessToken, long expireTime) {
				got.add(accessToken);
				got.add(expireTime);
			}

			public void onError(String message) {
				got.add(message);
			}
		});
		WebViewClient client = shadowOf(web).getWebViewClient();
		String redirect = SnsSettings.get("sina", "redirect");
		// The page the view first loaded, and a URL that only starts with the redirect (redirect +
		// "x"), are left to the WebView and reach no listener.
		assertFalse(client.shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl()));
		assertFalse(client.shouldOverrideUrlLoading(web, redirect + "x#access_token=t"));
		assertTrue(got.isEmpty());

		long before = System.currentTimeMillis();
		// Values come from the fragment after "#", not from the query, so "old" is ignored. The
		// token is URL-decoded ("%2B" becomes "+"), and expires_in 3600 seconds becomes now plus
		// 3,600,000 ms, bounded by the clock read before and after.
		assertTrue(client.shouldOverrideUrlLoading(web, redirect + "/?access_token=old#access_token=t%2B1&expires_in=3600"));
		assertEquals("t+1", got.get(0));
		long expiry = (Long) got.get(1);
		assertTrue(expiry >= before + 3600000 && expiry <= System.currentTimeMillis() + 3600000);

		client.shouldOverrideUrlLoading(web, redirect + "#error=access_denied&error_description=user%20denied");
		client.shouldOverrideUrlLoading(web, redirect + "?error=access_denied");
		// When error_description is present it is reported, decoded to "user denied". With only
		// error, here in the query, the error code itself is reported.
		assertEquals(List.of("user denied", "access_denied"), got.subList(2, got.size()));
	}

	@Test
	public void helpersPostWithTheirTokensAndFailOnRefusal() throws Exception {
		SnsSite site = AppRunner.server().getSnsSite();
		// Clears what the site has recorded, so the lists checked at the end hold only this test's
		// posts.
		site.clear();
		assertTrue(SinaHelper.updateStatus(site.issueToken("sina"), "s"));
		assertFalse(SinaHelper.updateStatus(site.issueToken("renren"), "s"));
		assertTrue(RenrenHelper.updateStatus(site.issueToken("renren"), "r"));
		assertFalse(RenrenHelper.updateStatus("bad", "r"));
		assertTrue(DoubanHelper.updateStatus(site.issueToken("douban"), "d"));
		assertFalse(DoubanHelper.updateStatus("bad", "d"));

		String qq = site.issueToken("qq");
		assertNull(QQHelper.getOpenID("bad"));
		String openid = QQHelper.getOpenID(qq);
		assertEquals(site.openid(), openid);
		String status = "q".repeat(40);
		assertTrue(QQHelper.updateStatus(qq, openid, status, "http://link"));
		assertFalse(QQHelper.updateStatus(qq, "other", status, "http://link"));
		// The QQ post is also stored with a title, which is the 40-character status cut to its
		// first 36 characters. The stored status stays whole.
		assertEquals(status.substring(0, 36), site.posts("qq").get(0).get("title"));

		assertEquals(List.of("s"), site.statuses("sina"));
		assertEquals(List.of("r"), site.statuses("renren"));
		assertEquals(List.of("d"), site.statuses("douban"));
		assertEquals(List.of(status), site.statuses("qq"));
	}
}
