/*
 * Feeds DocumentToList HTML tables built by rows(n) and checks which rows become talks and how
 * cells map to fields. Reading stops at the first row of empty cells, and at most 30 talks come
 * from one page.
 */
package org.torbebex.xuanjianghui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.torbebex.xuanjianghui.model.Information;

/** How a list page's rows become talks. */
@RunWith(RobolectricTestRunner.class)
public class DocumentToListTest {

	private static String rows(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			// Each row holds an index, a link with the company name and a span with the school,
			// then time, place, majors and a click count of 100 + i. The day is i % 9 + 1, so row
			// 2 falls on day 3.
			b.append("<tr bgcolor=\"#fff\"><td>").append(i).append("</td><td><a href=\"/article/").append(i)
					.append(".html\">公司").append(i).append("</a><span>武大</span></td><td>2030-01-0")
					.append(i % 9 + 1).append(" 10:00</td><td>报告厅").append(i).append("</td><td>计算机</td><td>")
					.append(100 + i).append("</td></tr>");
		}
		return b.toString();
	}

	private static List<Information> read(String rows) {
		// The header row has only th cells and is not counted as a talk: rows(2) gives exactly
		// two.
		return new DocumentToList().getList(Jsoup.parse("<table><tr><th>序号</th></tr>" + rows + "</table>"));
	}

	@Test
	public void readsFieldsUpToTheEmptyRowAndAtMostThirty() {
		String empty = "<tr bgcolor=\"#fff\"><td></td><td></td><td></td><td></td><td></td><td></td></tr>";
		List<Information> list = read(rows(3) + empty + rows(2));
		assertEquals(3, list.size());
		Information info = list.get(1);
		assertEquals("公司2", info.companyName);
		assertEquals("武大", info.universityName);
		assertEquals("2030-01-03 10:00", info.holdTime);
		assertEquals("报告厅2", info.holdPlace);
		assertEquals("102", info.clickQuantity);
		assertEquals("/article/2.html", info.pageLink);

		assertEquals(30, read(rows(32)).size());
		assertEquals(2, read(rows(2)).size());
		assertTrue(read(empty).isEmpty());
	}
}
