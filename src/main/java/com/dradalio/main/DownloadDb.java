/*
 * Keeps one row per downloaded app in a SQLite table keyed by adID. Each row holds the length,
 * file name, status text, link and appid. Downloader opens it on a file, reads the existing row,
 * and replaces it by calling deleteRecord and then saveRecord before calling close. Each getter
 * reads only the first row for the id. Columns hold other data than their names say: responsePic
 * holds the file name, fileLength the status text and isfinish the download link.
 */
package com.dradalio.main;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

final class DownloadDb {

	private SQLiteDatabase database;
	/**
	 * Per-app table name: the appKey with hyphens stripped and a "y" prefix, so a key "ab-cd"
	 * gives table "yabcd". It reads AdManager2.appKey once, when the class is first loaded.
	 */
	private static final String TABLE_NAME = "y"
			+ AdManager2.appKey.replaceAll("-", "");//表名

	protected DownloadDb(File db) {
		database = SQLiteDatabase.openOrCreateDatabase(db, null);
		try {
			// Creates the table only if it is absent, so reopening the same file keeps earlier
			// rows. A failure is only printed, and later queries then fail inside their own try
			// blocks.
			database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME	+ " (" + "adID VARCHAR," + "adLength long"
					+ "," + "responsePic BLOB" + "," + "fileLength String"
					+ "," + "appid String" + "," + "isfinish String);");

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected final boolean close() {

		if (database != null)
			database.close();

		return false;
	}

	/**
	 * 根据广告id删除一条记录
	 * 
	 * @param id
	 *            广告id
	 */
	protected final boolean deleteRecord(String id) {
		boolean flag = false;
		try {
			// Removes every row with this adID. String.valueOf turns a null id into the text
			// "null".
			String sql = "delete from " + TABLE_NAME + " where adID=?";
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
	 * @param status
	 *            下载状态
	 */
	protected final boolean saveRecord(String id, long length,
			String fileName, String url, String status, String appId) {
		boolean flag = false;
		try {
			// Inserts without checking for an existing row, so callers delete first to keep one
			// row per id. Arguments map to columns as follows: the file name goes to responsePic,
			// the status to fileLength and the url to isfinish.
			ContentValues cv = new ContentValues();
			cv.put("adID", id);
			cv.put("adLength", length);
			cv.put("responsePic", fileName);
			cv.put("fileLength", status);
			cv.put("appid", appId);
			cv.put("isfinish", url);
			database.insert(TABLE_NAME, null, cv);
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * 根据广告id获取responsePic
	 * 
	 * @param id
	 *            广告id
	 */
	protected final String getFileName(String id) {
		String result = null;
		Cursor cursor = null;
		try {
			String sql = "select responsePic from " + TABLE_NAME
					+ " where adID=?";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
			// moveToFirst is false when no row matches, which leaves result null. With duplicate
			// rows only the first is read.
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(cursor
						.getColumnIndex("responsePic"));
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
	 * 根据广告id获取isfinish
	 * 
	 * @param id
	 *            广告id
	 */
	protected final String getUrl(String id) {
		String result = null;
		Cursor cursor = null;
		try {
			String sql = "select isfinish from " + TABLE_NAME
					+ " where adID=?";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor != null && cursor.moveToFirst()) {
				// Returns the link that saveRecord stored from its url argument.
				result = cursor.getString(cursor.getColumnIndex("isfinish"));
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
	 * Reads the status text that saveRecord stored in fileLength, such as "已完成" or a progress
	 * string like "0kb/2000kb". Returns null when no row exists.
	 */
	protected final String getStatus(String id) {
		String result = null;
		Cursor cursor = null;
		try {
			String sql = "select fileLength from " + TABLE_NAME
					+ " where adID=?";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(cursor
						.getColumnIndex("fileLength"));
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
	 * Reads the appid column. Downloader treats the value "0" on a finished record as one to
	 * rewrite with the real appid.
	 */
	protected final String getAppid(String id) {
		String result = null;
		Cursor cursor = null;
		try {
			String sql = "select appid from " + TABLE_NAME + " where adID=?";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getString(cursor.getColumnIndex("appid"));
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
	 * 所有下载任务：adID, responsePic(文件名), fileLength(状态)
	 */
	protected final Cursor getRecords() {
		// Returns an open cursor over every row. The caller must close it, and it cannot be used
		// once close() shuts the database.
		return database.rawQuery("select adID, responsePic, fileLength from " + TABLE_NAME, null);
	}

	/**
	 * 根据广告id获取广告文件大小
	 * 
	 * @param id
	 *            广告id
	 * @return 0/广告文件未下载，其他/广告文件大小
	 */
	protected final long getAdLength(String id) {
		int intResult = 0;
		Cursor cursor = null;
		try {
			String sql = "select adLength from " + TABLE_NAME
					+ " where adID=?";
			cursor = database.rawQuery(sql, new String[] { String.valueOf(id) });
			if (cursor != null && cursor.moveToFirst()) {
				// Reads the length through getInt. The method yields 0 both when no row matches
				// and when the query throws, so 0 also means "no record".
				intResult = cursor.getInt(cursor.getColumnIndex("adLength"));
			}
			cursor.close();
			return intResult;
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			e.printStackTrace();
		}
		return 0;
	}
}
