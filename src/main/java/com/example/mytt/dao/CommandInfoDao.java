/*
 * Keeps the control screen's commands in table command_info of command.db. The constructor opens
 * one writable handle, creating the table on first use, and the query, insert and delete methods
 * share it until closeDb. Ids come from AUTOINCREMENT, so insertData ignores the id of the object
 * passed in, and deleteData matches on that id alone.
 */
package com.example.mytt.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.tcpdemo.CommandInfoCache;

import java.util.ArrayList;

/**
 * The commands the user added on CreateCommandActivity, kept in SQLite.
 */
public class CommandInfoDao {

	private static final String DB_NAME = "command.db";
	private static final String TABLE = "command_info";

	private final SQLiteDatabase db;

	public CommandInfoDao(Context context) {
		db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ " name TEXT, mac TEXT, data TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/** 所有保存的命令，按添加顺序 */
	public ArrayList<CommandInfoCache> featchDeviceByMac() {
		ArrayList<CommandInfoCache> list = new ArrayList<CommandInfoCache>();
		// Null columns select all columns in table order, so indices 0 to 3 are id, name, mac and
		// data; ordering by id gives insertion order, since AUTOINCREMENT ids only grow.
		Cursor cursor = db.query(TABLE, null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			list.add(new CommandInfoCache(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3)));
		}
		cursor.close();
		return list;
	}

	public void insertData(CommandInfoCache cmd) {
		ContentValues values = new ContentValues();
		values.put("name", cmd.getName());
		values.put("mac", cmd.getMac());
		values.put("data", cmd.getData());
		db.insert(TABLE, null, values);
	}

	public void deleteData(CommandInfoCache cmd) {
		db.delete(TABLE, "id = ?", new String[] { String.valueOf(cmd.getId()) });
	}

	public void closeDb() {
		db.close();
	}
}
