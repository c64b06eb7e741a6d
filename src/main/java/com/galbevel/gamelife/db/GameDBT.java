/*
 * Wraps the local "game" SQLite table, which holds each game's type, name and logo, and looks up a
 * name or a logo by type. One shared instance comes from getInstance, which counts its callers.
 * Each release lowers that count, and the last one closes the database and drops the instance, so
 * the next getInstance builds a fresh one. The public data methods are synchronized on the
 * instance. Each of them reopens the database when needed, because insert closes it after every
 * write.
 */
package com.galbevel.gamelife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galbevel.gamelife.model.GameEntity;
import com.galbevel.gamelife.util.GiantLog;

/**
 *游戏表操作
 */
public class GameDBT{
	/**游戏名称*/
	public static final String KEY_GAME_NAME = "game_name";
	/**游戏类型*/
	public static final String KEY_GAME_TYPE = "game_type";
	/**游戏logo*/
	public static final String KEY_GAME_LOGO = "gamm_logo";
	/**游戏表主键ID*/
	public static final String KEY_ID = "id";
	
	private SQLiteDatabase mDB;
	private DBHelper mDBHelper;
	
	private static final String TAG = "GameDBT";
	
	private static GameDBT mGameDBT = null;
	//打开和关闭数据库计数
	private static int count = 0;
	
	private GameDBT(Context context) {
		mDBHelper = new DBHelper(context, DBConst.DATABASE_NAME, null, DBConst.DATABASE_VERSION);
		open();
	}
	/**
	 * Every call raises the count, so each caller must make exactly one matching release.
	 */
	public static GameDBT getInstance(Context context) {
		if (mGameDBT == null) {
			mGameDBT = new GameDBT(context);
		}
		count++;
		return mGameDBT;
	}
	
	/**
	 * Only the release that brings the count to zero closes mDB. Earlier releases leave the
	 * database open for the other holders.
	 */
	public void release() {
		count--;
		if (count == 0) {
			mDB.close();
			mGameDBT = null;
		}
	}
	private GameDBT open() throws SQLException {
		// Each open replaces mDB with a writable handle from the helper.
		mDB = mDBHelper.getWritableDatabase();
		GiantLog.d(TAG, " open gamm db");
		return this;
	}
	
	public synchronized boolean insertGame(GameEntity gameEntity) {
		boolean success = false;
		try {
			if (!mDB.isOpen()) {
				open();
			}
			ContentValues values = new ContentValues();
			values.put(KEY_GAME_TYPE, gameEntity.getGameType());
			values.put(KEY_GAME_NAME, gameEntity.getGameName());
			values.put(KEY_GAME_LOGO, gameEntity.getGameLogo());
			// A result of -1 is SQLiteDatabase's signal for a failed insert. Any other value is
			// the new row id.
			long insertStatus = insert(values);
			if (insertStatus != -1) {
				success = true;
				GiantLog.d(TAG, "insert game data successful! ");
			} else {
				GiantLog.e(TAG, "Error from insert game Data:" + insertStatus);
			}
		} catch (Exception ex) {
			GiantLog.e(TAG, "Error insert from game  data:" + ex.toString());
		}
		return success;
	}
	
	
	/**
	 * Closes the database after each row, so the next call has to reopen it.
	 */
	private long insert(ContentValues values) {
		long id = mDB.insert("game", null, values);
		mDB.close();
		return id;
	}
	
	/**
	 * Opens unconditionally. If several rows share the type, the loop keeps the last row's name;
	 * for example, two rows of type "3" yield the second name. With no match it returns "".
	 */
	public synchronized String queryGameNameByType(String game_type) {
		String gameName = "";
		open();
		String where = KEY_GAME_TYPE + "=?";
		Cursor cursor = mDB.query("game", null, where, new String[] { game_type }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				gameName = cursor.getString(cursor.getColumnIndex(KEY_GAME_NAME));
		    }
			cursor.close();
		}
		return gameName;
	}
	
	/**
	 * Follows the same last-match-wins and empty-string rules as queryGameNameByType, but reads
	 * the logo column.
	 */
	public synchronized String queryGameLogoByType(String game_type) {
		String logo = "";
		open();
		String where = KEY_GAME_TYPE + "=?";
		Cursor cursor = mDB.query("game", null, where, new String[] { game_type }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				logo = cursor.getString(cursor.getColumnIndex(KEY_GAME_LOGO));
		    }
			cursor.close();
		}
		return logo;
	}
	
	/**
	 * 删除表内容
	 * @return 删除的行数
	 */
	public synchronized int clearData() {
		if (!mDB.isOpen()) {
			open();
		}
		// The null where clause deletes every row. The returned count is 0 when the table was
		// already empty.
		int deleteStatus = mDB.delete("game", null, null);
		GiantLog.d(TAG, "affect +" + deleteStatus + " row data，" + " delete table =game successfully!");
		return deleteStatus;
	}
}
