/*
 * Opens a local SQLite database with two tables: one keyed by file name that holds a one-character
 * v column and a hash, and one that maps a user id to a server id. onCreate builds both tables,
 * and it runs only when the database file does not exist yet. onUpgrade is empty, so raising
 * DATABASE_VERSION leaves existing tables as they are.
 */
package com.ixnevio.gamecenter.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * 日志
	 */
	private static final String TAG = "ixnevio";

	/**
	 * 数据库名
	 */
	private static final String DB_NAME = "youkiaxzns.db";

	/**
	 * 版本
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "list";
	
	/**
	 * The table and its value column are both named "serverid"; SERVER_VALUE refers to the column.
	 */
	public static final String SERVER_TABLE_NAME = "serverid";
	
	/** 字段 userid */
	public static final String SERVER_MAIN_KEY = "userid";
	
	/** 字段 serverid */
	public static final String SERVER_VALUE = "serverid";

	/**
	 * 建表语句
	 */
	private static final String SQL_CREATE_TABLE = "create table if not exists " + TABLE_NAME
			+ " ( file varchar(128) primary key not null, "
			+ "   v char(1), "
			+ "  hash varchar(32)"
			+ "   )";
	
	/**
	 * userid is the primary key, so each user id holds at most one serverid row.
	 */
	private static final String CREATE_SERVER_TABLE = "create table if not exists " + SERVER_TABLE_NAME + " (userid varchar(256) primary key not null, serverid varchar(128) not null )";


	/**
	 * 构造
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		// A null cursor factory selects the default Cursor; nothing is opened until
		// getWritableDatabase or getReadableDatabase is called.
		super(context, DB_NAME, null, DATABASE_VERSION);

		Log.v(TAG, "DatabaseHelper Contructor.");
	}

	/**
	 * 建表
	 * 
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		Log.v(TAG, "DatabaseHelper On Create.");
		db.execSQL(SQL_CREATE_TABLE);
		db.execSQL(CREATE_SERVER_TABLE);
	}

	/**
	 * 升级
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 无升级操作
	}
}
