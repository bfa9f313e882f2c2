/*
 * Keeps one process-wide instance over the DatabaseHelper database and offers row operations on
 * the file/hash table and the userid/serverid table. getIntence must be called first: it opens the
 * helper once and stores the writer and reader handles in static fields, and every method uses
 * those fields. The boolean insert and delete methods report true whenever they return, whatever
 * the row count. Lookups return null when no row matches.
 */
package com.ixnevio.gamecenter.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class that takes care of data base connection and it's operations
 */
public class DatabaseManager {

	/**
	 * 日志
	 */
	private static final String TAG = "ixnevio";

	/**
	 * 表名
	 */
	private static final String TABLE_NAME = DatabaseHelper.TABLE_NAME;

	/**
	 * Add content querying
	 */
	private static final String SQL_QUERY = "select * from " + TABLE_NAME;


	/**
	 * Add content insertion
	 */
	private static final String SQL_INSERT = "insert into " + TABLE_NAME + " values (NULL, ?, ?, ?)";

	/**
	 * 销毁表语句
	 */
	private static final String SQL_DROP_TABLE = "drop table if exists " + TABLE_NAME;
	/**
	 * database writer
	 */
	private static SQLiteDatabase databaseWriter;

	/**
	 * database reader
	 */
	private static SQLiteDatabase databaseReader;

	/**
	 * 本类
	 */
	private static DatabaseManager db;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * constractor
	 */
	private DatabaseManager(Context context) {

		DatabaseHelper helper = new DatabaseHelper(context);
		// SQLiteOpenHelper.getReadableDatabase normally returns the same object as
		// getWritableDatabase, so both fields usually refer to one connection.
		databaseWriter = helper.getWritableDatabase();
		databaseReader = helper.getReadableDatabase();
		this.context = context;
	}

	/**
	 * 获取单例，首次调用时创建
	 * 
	 * @return
	 */
	public static DatabaseManager getIntence(Context context) {

		// Only the first call builds the instance, so the context passed then is the one kept;
		// later calls ignore their context.
		if (db == null) {
			db = new DatabaseManager(context);
		}


		return db;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		databaseWriter.close();
		databaseReader.close();
	}

	/**
	 * 删除表
	 */
	public void dropTable() {
		databaseWriter.beginTransaction();
		try {

			// If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls
			// back. DatabaseHelper.onCreate runs only for a new database file, so reopening does
			// not rebuild a dropped table.
			databaseWriter.execSQL(SQL_DROP_TABLE);
			databaseWriter.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			databaseWriter.endTransaction();
		}
	}

	/**
	 * @param value
	 * @return
	 */
	public boolean insert(ContentValues value) {

		// SQLiteDatabase.insert returns the row id, or -1 on a constraint conflict, instead of
		// throwing. That result is dropped, so a duplicate file key still yields true.
		databaseWriter.insert(TABLE_NAME, null, value);
		return true;

	}
	
	public boolean insert2(ContentValues value) {
		
		databaseWriter.insert(TABLE_NAME, null, value);
		return true;
		
	}

	/**
	 * 根据文件名删除数据
	 * 
	 * @param file
	 * @return
	 */
	public boolean delete(String file) {
		try {
			// The file value is bound as an argument. When no row matches, nothing is removed and
			// true is still returned.
			databaseWriter.delete(TABLE_NAME, "file = ?", new String[] { file });

		} catch (Exception e) {
			System.out.println(e);
		}
		return true;
	}


	/**
	 * 删除全部数据
	 * 
	 * @return
	 */
	public boolean deleteAll() {
		Log.d("xzns", "del db");
		// Clears every row but keeps the table, unlike dropTable.
		databaseWriter.execSQL("DELETE FROM "+ TABLE_NAME);
		return true;
	}

	/**
	 * 根据名称查找hash
	 * 
	 * @param file
	 * @return
	 */
	public String SelectHash(String file) {

		// LIMIT 1 is appended to the selection text; file is the primary key, so at most one row
		// could match anyway. String.valueOf on a null file gives the text "null", so a null name
		// looks up a row literally named null.
		Cursor cursor = databaseReader.query(TABLE_NAME, null, "file=? LIMIT 1",
				new String[] { String.valueOf(file), }, null, null, null);
		String hash = null;
		if (cursor.moveToNext()) {

			hash = cursor.getString(cursor.getColumnIndex("hash"));
		}
		cursor.close();
		return hash;
	}

	public JSONObject SelectAll() {

		JSONObject jsonObject =  new JSONObject();
		Cursor cursor = databaseReader.query(TABLE_NAME, null, null,
				null, null, null, null);

		while (cursor.moveToNext()) {
			String file = cursor.getString(cursor.getColumnIndex("file"));
			String hash = cursor.getString(cursor.getColumnIndex("hash"));
			try {
				// Android's JSONObject.put removes the key when the value is null, so rows with a
				// null hash are left out. For example, rows (a.png, 3f) and (b.png, null) give
				// {"a.png":"3f"}.
				jsonObject.put(file, hash);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cursor.close();


		return jsonObject;
	}

	
	/**
	 * 插入一条数据到server表
	 * @param value
	 */
	public void insertServerId(ContentValues value){
		// Inserting a user id that already exists hits the primary key, so insert returns -1 and
		// the stored serverid stays; updateServerId changes an existing row.
		databaseWriter.insert(DatabaseHelper.SERVER_TABLE_NAME, null, value);
		
	}
	
	
	public void updateServerId(String userId,String serverId){
		System.out.println("updateServerId  begin..");
		
		ContentValues values = new ContentValues();
        values.put(DatabaseHelper.SERVER_VALUE, serverId);
        String whereClause = DatabaseHelper.SERVER_MAIN_KEY + "=?";
        String[] whereArgs = { userId};
        
        // Only changes an existing row. For a userId with no row, zero rows are updated and
        // nothing is inserted, so insertServerId must have run first.
        databaseWriter.update(DatabaseHelper.SERVER_TABLE_NAME, values, whereClause, whereArgs);
        
        System.out.println("updateServerId  end..");
		
	}

	/**
	 * 根据userid查找serverid
	 * 
	 * @param userId
	 * @return
	 */
	public String SelectUserId(String userId) {

		// Returns the serverid of the single row for userId, or null if there is none; a null
		// userId becomes the text "null", as in SelectHash.
		Cursor cursor = databaseReader.query(DatabaseHelper.SERVER_TABLE_NAME, null, "userid=? LIMIT 1",
				new String[] { String.valueOf(userId), }, null, null, null);
		String serverId = null;
		if (cursor.moveToNext()) {

			serverId = cursor.getString(cursor.getColumnIndex("serverid"));
		}
		cursor.close();
		return serverId;
	}
	
	
	
	
}
