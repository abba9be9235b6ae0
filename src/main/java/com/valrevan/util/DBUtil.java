/*
 * Stores alarms and messages in a private SQLite file. Each public method opens the database
 * through open, which creates both tables if they are missing, runs one statement or query, and
 * closes the database again, so no connection outlives a call. The methods are static
 * synchronized, so calls from different threads run one at a time. Alarms are keyed by SystemNo
 * plus Time, and both lists come back in insertion order.
 */
package com.valrevan.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrevan.entity.Alarm;
import com.valrevan.entity.MyMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：报警（车机号 + 时间 唯一）与消息
 */
public class DBUtil {

	private static final String DB_NAME = "justrack.db";

	private static SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS alarm (SystemNo TEXT, Time TEXT, AlarmType TEXT,"
				+ " Longitude REAL, Latitude REAL, PRIMARY KEY (SystemNo, Time))");
		db.execSQL("CREATE TABLE IF NOT EXISTS message (Content TEXT)");
		return db;
	}

	/**
	 * Opening and closing at once has no effect beyond creating the file and both tables.
	 */
	public static synchronized void createAlarm(Context context) {
		open(context).close();
	}

	// 同一报警再次加入时保留原有一行
	public static synchronized void addAlarm(Context context, Alarm alarm) {
		SQLiteDatabase db = open(context);
		// The values are bound as arguments rather than pasted into the SQL text. Because of the
		// composite key, adding SystemNo "1" with Time "t1" twice leaves only the first row.
		db.execSQL("INSERT OR IGNORE INTO alarm (SystemNo, Time, AlarmType, Longitude, Latitude) VALUES (?, ?, ?, ?, ?)",
				new Object[] { alarm.getSystemNo(), alarm.getTime(), alarm.getAlarmType(),
						alarm.getLongitude(), alarm.getLatitude() });
		db.close();
	}

	public static synchronized List<Alarm> getAllAlarm(Context context) {
		List<Alarm> list = new ArrayList<Alarm>();
		SQLiteDatabase db = open(context);
		// ORDER BY rowid returns rows in insertion order, so the first alarm added is index 0, and
		// deleting one row leaves the rest in the same order.
		Cursor c = db.rawQuery("SELECT SystemNo, Time, AlarmType, Longitude, Latitude FROM alarm ORDER BY rowid", null);
		while (c.moveToNext()) {
			Alarm alarm = new Alarm();
			alarm.setSystemNo(c.getString(0));
			alarm.setTime(c.getString(1));
			alarm.setAlarmType(c.getString(2));
			// SQL NULL is mapped back to null, because getDouble would return 0.0 for it.
			alarm.setLongitude(c.isNull(3) ? null : c.getDouble(3));
			alarm.setLatitude(c.isNull(4) ? null : c.getDouble(4));
			list.add(alarm);
		}
		c.close();
		db.close();
		return list;
	}

	public static synchronized void delAlarm(Context context, String systemNo, String time) {
		SQLiteDatabase db = open(context);
		// Both key columns must match, so deleting ("1","t1") leaves ("1","t2") and ("2","t1").
		db.execSQL("DELETE FROM alarm WHERE SystemNo = ? AND Time = ?", new Object[] { systemNo, time });
		db.close();
	}

	public static synchronized void addMessage(Context context, MyMessage message) {
		SQLiteDatabase db = open(context);
		// The message table has no key, so the same content added twice gives two rows.
		db.execSQL("INSERT INTO message (Content) VALUES (?)", new Object[] { message.getContent() });
		db.close();
	}

	public static synchronized List<MyMessage> getAllMessage(Context context) {
		List<MyMessage> list = new ArrayList<MyMessage>();
		SQLiteDatabase db = open(context);
		Cursor c = db.rawQuery("SELECT Content FROM message ORDER BY rowid", null);
		while (c.moveToNext()) {
			MyMessage message = new MyMessage();
			message.setContent(c.getString(0));
			list.add(message);
		}
		c.close();
		db.close();
		return list;
	}
}
