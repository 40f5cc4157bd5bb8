/*
 * Stores per-ad records in a virtualgoods table, keyed by adID: a length, picture bytes and a
 * finished flag. It opens either an app-private database named JuZiGoods.db or a database file
 * given by the caller, creating the table if needed. The no-argument constructor opens nothing.
 * Rows are appended without replacing earlier ones, and getters read only the first match.
 */
package com.dradalio.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

class VirtualGoodsDb {
	SQLiteDatabase database;
	Context context;

	protected VirtualGoodsDb(Context context) {
		this.context = context;
		database = this.context.openOrCreateDatabase("JuZiGoods.db",
				Context.MODE_PRIVATE, null);
		createTable();
	}

	VirtualGoodsDb() {
	}

	protected VirtualGoodsDb(Context context, File db) {
		this.context = context;
		database = SQLiteDatabase.openOrCreateDatabase(db, null);
		createTable();
	}

	protected void createTable() {
		try {
			// IF NOT EXISTS keeps existing rows when the database is reopened.
			String sql = "CREATE TABLE IF NOT EXISTS virtualgoods (adID VARCHAR,adLength INTEGER,responsePic BLOB,isfinish int);";
			database.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据广告id删除一条记录
	 * 
	 * @param id
	 *            广告id
	 */
	protected boolean deleteRecord(String id) {
		boolean flag = false;
		try {
			String sql = "delete from virtualgoods where adID=?";
			database.execSQL(sql, new Object[] { String.valueOf(id) });
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 保存一条数据
	 * 
	 * @param id
	 *            广告id
	 * @param length
	 *            广告文件大小
	 * @param picByte
	 *            广告图片Byte
	 * @param isfinish
	 *            是否下载完成
	 */
	protected boolean saveRecord(String id, Integer length, byte[] picByte,
			int isfinish) {
		boolean flag = false;
		try {
			// Appends a row. Call deleteRecord first to keep one row per id, since getters see
			// only the first match.
			ContentValues cv = new ContentValues();
			cv.put("adID", id);
			cv.put("adLength", length);
			cv.put("responsePic", picByte);
			cv.put("isfinish", isfinish);
			database.insert("virtualgoods", null, cv);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	protected boolean close() {

		if (database != null)
			database.close();

		return false;
	}

	/**
	 * 根据广告id获取广告Byte
	 * 
	 * @param id
	 *            广告id
	 */
	protected byte[] getResponsePic(String id) {
		byte[] result = null;
		Cursor cursor = null;
		try {
			String sql = "select responsePic from virtualgoods where adID=?";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor != null && cursor.moveToFirst()) {
				// Returns the stored bytes. The result is null when no row matches or the query
				// fails.
				result = cursor.getBlob(cursor.getColumnIndex("responsePic"));
			}
			cursor.close();
			return result;
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据广告id获取广告文件是否下载完成
	 * 
	 * @param id
	 *            广告id
	 * @return 无记录时为0
	 */
	protected Integer getIsFinish(String id) {
		// Three outcomes: the stored flag, 0 when no row matches, and null when the query throws.
		// Callers that unbox the result must handle null.
		Integer intResult = 0;
		Cursor cursor = null;
		try {
			String sql = "select isfinish from virtualgoods where adID=?";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor != null && cursor.moveToFirst()) {
				intResult = cursor.getInt(cursor.getColumnIndex("isfinish"));
			}
			cursor.close();
			return intResult;
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据广告id获取广告文件大小
	 * 
	 * @param id
	 *            广告id
	 * @return 0/广告文件未下载，其他/广告文件大小
	 */
	protected Integer getAdLength(String id) {
		// Same pattern as getIsFinish: 0 when no row exists and null on a query error. The value
		// is read as an int.
		Integer intResult = 0;
		Cursor cursor = null;
		try {
			String sql = "select adLength from virtualgoods where adID=?";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor != null && cursor.moveToFirst()) {
				intResult = cursor.getInt(cursor.getColumnIndex("adLength"));
			}
			cursor.close();
			return intResult;
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			e.printStackTrace();
		}
		return null;
	}
}
