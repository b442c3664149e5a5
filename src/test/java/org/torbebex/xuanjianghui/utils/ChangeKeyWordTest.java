/*
 * Checks how ChangeKeyWord maps a school short name and a place to a map keyword. The longest
 * matching key wins, each known school has its own fallback, an empty place stays empty, and an
 * unknown school passes the place through unchanged.
 */
package org.torbebex.xuanjianghui.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: the map keyword for a talk's school and place. */
public class ChangeKeyWordTest {

	private static String key(String school, String place) {
		return new ChangeKeyWord(school, place).change();
	}

	@Test
	public void longerPlaceNameWinsOverShorterKeyItContains() {
		assertEquals("华中科技大学公共管理学院", key("华中大", "公共管理学院报告厅"));
		assertEquals("华中科技大学管理学院", key("华中大", "管理学院报告厅"));
		assertEquals("武汉大学信息学部5号楼", key("武大", "信息学部5号楼201"));
		assertEquals("武汉大学医学部体育馆", key("武大", "医学部体育馆"));
		assertEquals("武汉大学医学部", key("武大", "医学部报告厅"));
	}

	@Test
	public void fallbackPerSchoolAndUnknownSchoolPassesPlaceThrough() {
		assertEquals("华中科技大学南门", key("华中大", "行政楼"));
		assertEquals("武汉大学信息学部", key("武大", "行政楼"));
		assertEquals("", key("武大", ""));
		assertEquals("武汉理工大学", key("理工大", "大学生活动中心"));
		assertEquals("行政楼报告厅", key("华中科技大学", "行政楼报告厅"));
	}
}
