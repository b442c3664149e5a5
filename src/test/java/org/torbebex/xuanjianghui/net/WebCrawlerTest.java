/*
 * Checks the shared WebCrawler instance against the listings site of the test server; a page-count
 * call sets the query that the following list call reads. Each school filter gives one page
 * holding only that school's future talks. A search with no match gives zero pages. With the
 * server stopped, every count is zero and every list is empty.
 */
package org.torbebex.xuanjianghui.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.torbebex.xuanjianghui.model.Information;
import org.torbebex.xuanjianghui.stubs.AppRunner;
import org.torbebex.xuanjianghui.stubs.ListingsSite;

/** The crawler rules the listings rest on: school paths, page counts, failed fetches. */
@RunWith(RobolectricTestRunner.class)
public class WebCrawlerTest {

	@Test
	public void eachSchoolPathListsThatSchoolInPagesOfThirty() throws Exception {
		List<ListingsSite.Talk> talks = AppRunner.server().getTalks();
		WebCrawler crawler = WebCrawler.getInstance();
		crawler.getPageQuantity(null, null, null);
		List<String> schools = crawler.getUniversities();
		assertEquals(ListingsSite.SCHOOLS, schools);
		LocalDateTime now = LocalDateTime.now();
		for (int s = 1; s <= schools.size(); s++) {
			final int school = s;
			// Only talks after now are counted, so past talks of the school must not be listed.
			long n = talks.stream().filter(t -> t.school == school && t.time.isAfter(now)).count();
			assertEquals(1, crawler.getPageQuantity(schools.get(s - 1), null, null)); // 2..13 talks
			List<Information> rows = crawler.getMainPageInfoList(1);
			assertEquals(n, rows.size());
			for (Information info : rows) {
				assertEquals(schools.get(s - 1), info.universityName);
			}
		}
		assertEquals(0, crawler.getSearchPageQuantity("无此专业"));
		assertTrue(crawler.getSearchPageInfoList(1).isEmpty());
	}

	@Test
	public void siteDownGivesNoPagesAndNoStaleRows() throws Exception {
		AppRunner.server();
		WebCrawler crawler = WebCrawler.getInstance();
		assertEquals(2, crawler.getSearchPageQuantity("有限公司")); // 36 talks
		AppRunner.stopServer();
		try {
			// Page 2 of the earlier search must come back empty rather than returning rows from
			// before the stop.
			assertTrue(crawler.getSearchPageInfoList(2).isEmpty());
			assertEquals(0, crawler.getSearchPageQuantity("有限公司"));
			assertTrue(crawler.getSearchPageInfoList(1).isEmpty());
			assertEquals(0, crawler.getPageQuantity(null, null, null));
			assertTrue(crawler.getMainPageInfoList(1).isEmpty());
		} finally {
			AppRunner.server();
		}
	}
}
