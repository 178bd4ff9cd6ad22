/*
 * Opens game.db at version 1 through one helper that getInstance builds once; onCreate makes table
 * sql with an autoincrement _id, an integer score and a text date the first time the file is
 * opened, and onUpgrade changes nothing.
 */
package cn.itcast.game;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 成绩数据库：表 sql 存放风云榜的三个最好成绩
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance = null;

	private DatabaseHelper(Context context) {
		super(context, "game.db", null, 1);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the single helper holds no activity.
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE sql (_id INTEGER PRIMARY KEY AUTOINCREMENT, score INTEGER, dates TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
