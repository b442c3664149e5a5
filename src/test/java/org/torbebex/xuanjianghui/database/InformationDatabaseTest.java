/*
 * Round-trips talks through InformationDatabase on Robolectric's SQLite: insert, getAll (which
 * returns them here in insertion order), update of the alarm flag, and isExist and delete, both
 * keyed by company and university.
 */
package org.torbebex.xuanjianghui.database;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.torbebex.xuanjianghui.model.Information;

/** The collection's store: insert, update, delete and read back. */
@RunWith(RobolectricTestRunner.class)
public class InformationDatabaseTest {

	@Test
	public void storesUpdatesAndDeletesTalks() {
		InformationDatabase db = new InformationDatabase(RuntimeEnvironment.getApplication());
		Information a = new Information("甲公司", "武大", "2030-01-02 10:00", "报告厅", "12", null, "/article/1.html", true,
				"1 Jan 2030 19:00:00 GMT");
		Information b = new Information("乙公司", "武大", "2030-01-03 14:00", "体育馆", "3", "计算机", "/article/2.html");
		assertTrue(db.insert(a));
		assertTrue(db.insert(b));
		// A talk with a null place is refused: insert returns false, and getAll below still sees
		// only two rows.
		assertFalse(db.insert(new Information("丙公司", "武大", "2030-01-04 10:00", null, "3", null, "/article/3.html")));

		List<Information> all = db.getAll();
		assertEquals(2, all.size());
		Information r = all.get(0);
		assertEquals(List.of("甲公司", "武大", "2030-01-02 10:00", "报告厅", "12", "/article/1.html", "1 Jan 2030 19:00:00 GMT"),
				List.of(r.companyName, r.universityName, r.holdTime, r.holdPlace, r.clickQuantity, r.pageLink, r.alarmTime));
		assertNull(r.majors);
		// The constructor with one flag and an alarm time gives a row read back with both
		// isCollected and hasAlarm true. The shorter constructor gives hasAlarm false.
		assertTrue(r.isCollected && r.hasAlarm);
		assertFalse(all.get(1).hasAlarm);
		assertEquals("计算机", all.get(1).majors);

		a.hasAlarm = false;
		b.hasAlarm = true;
		assertTrue(db.update(a) && db.update(b));
		all = db.getAll();
		assertFalse(all.get(0).hasAlarm);
		assertTrue(all.get(1).hasAlarm);

		assertTrue(db.isExist("乙公司", "武大"));
		assertFalse(db.isExist("乙公司", "华中大"));
		// Only the matching company and school pair is removed, so "乙公司" at "武大" remains as the
		// sole row.
		db.delete("甲公司", "武大");
		assertFalse(db.isExist("甲公司", "武大"));
		assertEquals("乙公司", db.getAll().get(0).companyName);
		assertEquals(1, db.getAll().size());
	}
}
