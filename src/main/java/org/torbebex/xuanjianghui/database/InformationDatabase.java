/*
 * Stores the user's collected talk records in one SQLite table and converts between Information
 * objects and rows. Delete, update and existence checks find rows by the pair of company name and
 * university name, not by the _id key. The schema doesn't make that pair unique, so update and
 * delete act on every matching row. Each method opens its own database handle and closes it before
 * returning, so callers need no setup beyond constructing the helper.
 */
package org.torbebex.xuanjianghui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.torbebex.xuanjianghui.model.Information;

public class InformationDatabase extends SQLiteOpenHelper {
	public static final String MY_COLLECTION = "mycollection";

	public InformationDatabase(Context context) {
		// Database name "information" at schema version 1; onCreate runs only when the database
		// doesn't exist yet.
		super(context, "information", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters: getAll reads rows by position, so _id is index 0 and Company_Name
		// 1 through alarm_time 9. Only majors and alarm_time may be null; a null in any other
		// field makes insert fail.
		StringBuffer sb = new StringBuffer("CREATE TABLE ");
		sb.append(MY_COLLECTION);
		sb.append(" (_id ");
		sb.append("INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sb.append("Company_Name ");
		sb.append("TEXT NOT NULL, ");
		sb.append("University_Name ");
		sb.append("TEXT NOT NULL, ");
		sb.append("Time_to_Hold ");
		sb.append("TEXT NOT NULL, ");
		sb.append("Place_to_Hold ");
		sb.append("TEXT NOT NULL, ");
		sb.append("Click_on_Quantity ");
		sb.append("TEXT NOT NULL, ");
		sb.append("majors ");
		sb.append("TEXT, ");
		sb.append("Page_Link ");
		sb.append("TEXT NOT NULL, ");
		sb.append("has_alarm ");
		sb.append("TEXT NOT NULL, ");
		sb.append("alarm_time ");
		sb.append("TEXT)");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean insert(Information info) {
		boolean isSucceeded = false;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("Company_Name", info.companyName);
		cv.put("University_Name", info.universityName);
		cv.put("Time_to_Hold", info.holdTime);
		cv.put("Place_to_Hold", info.holdPlace);
		cv.put("Click_on_Quantity", info.clickQuantity);
		cv.put("majors", info.majors);
		cv.put("Page_Link", info.pageLink);
		// The flag is stored as the text "true" or "false" and read back with Boolean.parseBoolean
		// in getAll.
		cv.put("has_alarm", String.valueOf(info.hasAlarm));
		cv.put("alarm_time", info.alarmTime);
		// SQLiteDatabase.insert reports a failure, such as a NOT NULL violation, as -1 rather than
		// throwing, so that value is the only failure signal here.
		if (db.insert(MY_COLLECTION, null, cv) != -1) {
			isSucceeded = true;
		}
		db.close();
		return isSucceeded;
	}

	public void delete(String companyName, String universityName) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(MY_COLLECTION,
				"Company_Name=? AND University_Name=?", new String[] {
						companyName, universityName });
		db.close();
	}

	public boolean update(Information info) {
		boolean isSucceeded = false;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("Company_Name", info.companyName);
		cv.put("University_Name", info.universityName);
		cv.put("Time_to_Hold", info.holdTime);
		cv.put("Place_to_Hold", info.holdPlace);
		cv.put("Click_on_Quantity", info.clickQuantity);
		cv.put("majors", info.majors);
		cv.put("Page_Link", info.pageLink);
		cv.put("has_alarm", String.valueOf(info.hasAlarm));
		cv.put("alarm_time", info.alarmTime);
		// The WHERE clause uses the record's own names, so this rewrites the other columns of rows
		// with the same company and university; no match gives 0 rows and false.
		if (db.update(MY_COLLECTION, cv,
				"Company_Name=? AND University_Name=?", new String[] {
						info.companyName, info.universityName }) > 0) {
			isSucceeded = true;
		}
		db.close();
		return isSucceeded;
	}

	public boolean isExist(String companyName, String universityName) {
		boolean isExist = false;
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(MY_COLLECTION, null,
				"Company_Name=? AND University_Name=?", new String[] {
						companyName, universityName }, null, null,
				"_id DESC");
		// Only the row count decides the result; the descending order has no effect on it.
		if (c.getCount() != 0) {
			isExist = true;
		}
		c.close();
		db.close();
		return isExist;
	}

	public ArrayList<Information> getAll() {
		ArrayList<Information> list = new ArrayList<Information>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = db.query(MY_COLLECTION, null, null, null, null, null,
				"_id ASC");
		// On an empty table the cursor is left after the last row, so the loop is skipped and an
		// empty list is returned.
		c.moveToFirst();
		Information info = null;
		while (!c.isAfterLast()) {
			// The nine-argument constructor marks every loaded record as collected.
			info = new Information(c.getString(1), c.getString(2),
					c.getString(3), c.getString(4), c.getString(5),
					c.getString(6), c.getString(7),
					Boolean.parseBoolean(c.getString(8)), c.getString(9));
			list.add(info);
			c.moveToNext();
		}

		c.close();
		db.close();
		return list;
	}

}
