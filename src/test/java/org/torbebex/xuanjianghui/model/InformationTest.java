/*
 * Writes an Information with every field set and the two flags differing into a Parcel, rewinds
 * the parcel, reads it back through CREATOR, and compares all ten fields in order.
 */
package org.torbebex.xuanjianghui.model;

import static org.junit.Assert.*;

import android.os.Parcel;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A talk passed between screens through a Parcel. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

	@Test
	public void parcelKeepsAllFields() {
		Information in = new Information("甲公司", "武大", "2030-01-02 10:00 明天", "报告厅", "12", "计算机,软件",
				"/article/1.html", false, true, "1 Jan 2030 19:00:00 GMT");
		Parcel parcel = Parcel.obtain();
		in.writeToParcel(parcel, 0);
		// Without rewinding, createFromParcel would start reading at the end of the written data.
		parcel.setDataPosition(0);
		Information out = Information.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(fields(in), fields(out));
	}

	private static List<Object> fields(Information i) {
		return Arrays.asList(i.companyName, i.universityName, i.holdTime, i.holdPlace, i.clickQuantity, i.majors,
				i.pageLink, i.isCollected, i.hasAlarm, i.alarmTime);
	}
}
