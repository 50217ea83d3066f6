/*
 * Manages the single-table SQLite file akaihuto.db. SQLiteOpenHelper creates d_db on the first
 * open, and drops and recreates it when DB_VERSION exceeds the stored version, which loses all
 * rows and their flags.
 */
package com.app.akaihuto;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	
	static final String DB = "akaihuto.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
	 * database, which drops and recreates d_db.
	 */
	static final int DB_VERSION = 1;

	/**
	 * Without IF EXISTS, this statement fails if d_db is missing.
	 */
	static final String DROP_TABLE = "DROP TABLE d_db;";

	/**
	 * Because of AUTOINCREMENT, ids of deleted rows are never reused. The flags are stored as INT
	 * columns.
	 */
	static final String CREATE_TABLE = "CREATE TABLE d_db( "
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "title TEXT, "
			+ "image TEXT, "
			+ "hint1 TEXT, "
			+ "hint2 TEXT, "
			+ "answer TEXT, "
			+ "detail TEXT, "
			+ "lock_flag INT, "
			+ "read_flag INT, "
			+ "clear_flag INT, "
			+ "adddata_flag INT, "
			+ "dlimage TEXT,"
			+ "favorite_flag INT"
			+ ");";
	
	public MySQLiteOpenHelper(Context context) {
		super(context, DB, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// テーブル作成
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 作り直したテーブルは次の起動でcheckDbが入れ直す
		db.execSQL(DROP_TABLE);
		// Reusing onCreate keeps the rebuilt table identical to CREATE_TABLE.
		onCreate(db);
	}

}
