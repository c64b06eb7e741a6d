/*
 * SQLiteOpenHelper that defines five local tables (game, user_group, group_member, user_message
 * and user_info) using the column-name constants of the matching DBT classes. A column renamed in
 * a DBT class therefore changes the schema too. Every statement uses CREATE TABLE IF NOT EXISTS,
 * so onCreate can run again on an existing database and only adds the tables that are missing.
 * isTableExits lets callers test for one table through sqlite_master before relying on it. The
 * version passed to the constructor decides, through SQLiteOpenHelper, whether onCreate or
 * onUpgrade runs.
 */
package com.galbevel.gamelife.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbevel.gamelife.util.GiantLog;

/**
 * 本地数据库：建表（游戏表、群表、群成员表、群消息表、用户表）
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DBHelper";

	/** 游戏表 */
	private static final String CREATE_GAME = "CREATE TABLE IF NOT EXISTS game ("
			+ GameDBT.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ GameDBT.KEY_GAME_TYPE + " TEXT, "
			+ GameDBT.KEY_GAME_NAME + " TEXT, "
			+ GameDBT.KEY_GAME_LOGO + " TEXT)";

	/** 用户加入的群 */
	private static final String CREATE_GROUP = "CREATE TABLE IF NOT EXISTS " + GroupDBT.TABLE_NAME + " ("
			+ GroupDBT.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ GroupDBT.KEY_UID + " TEXT, "
			+ GroupDBT.KEY_GROUP_ID + " TEXT, "
			+ GroupDBT.KEY_GROUP_NAME + " TEXT, "
			+ GroupDBT.KEY_GAME_TYPE + " TEXT, "
			+ GroupDBT.KEY_ZONE_ID + " TEXT, "
			+ GroupDBT.KEY_ROLE_ID + " TEXT, "
			+ GroupDBT.KEY_ROLE_NAME + " TEXT, "
			+ GroupDBT.KEY_GROUP_LOGO + " TEXT, "
			+ GroupDBT.KEY_LAST_MSG_ID + " TEXT, "
			+ GroupDBT.KEY_LAST_MSG_CONTENT + " TEXT, "
			+ GroupDBT.KEY_LAST_MSG_TIME + " TEXT, "
			+ GroupDBT.KEY_TOTAL_UNREAD + " INTEGER DEFAULT 0)";

	/** 群成员表 */
	private static final String CREATE_GROUP_MEMBER = "CREATE TABLE IF NOT EXISTS group_member ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ GroupMemberDBT.KEY_UID + " TEXT, "
			+ GroupMemberDBT.KEY_NICK_NAME + " TEXT, "
			+ GroupMemberDBT.KEY_PHOTO + " TEXT, "
			+ GroupMemberDBT.KEY_ROLE_ID + " TEXT, "
			+ GroupMemberDBT.KEY_ROLE_NAME + " TEXT, "
			+ GroupMemberDBT.KEY_ONLINE_STATUS + " INTEGER, "
			+ GroupMemberDBT.KEY_GROUP_ID + " TEXT, "
			+ GroupMemberDBT.KEY_USER_TYPE + " TEXT, "
			+ GroupMemberDBT.KEY_GAME_TYPE + " TEXT, "
			+ GroupMemberDBT.KEY_ZONE_ID + " TEXT, "
			+ GroupMemberDBT.KEY_SEX + " TEXT, "
			+ GroupMemberDBT.KEY_LEVEL + " INTEGER, "
			+ GroupMemberDBT.KEY_IS_BIND + " INTEGER)";

	/** 群消息表 */
	private static final String CREATE_USER_MESSAGE = "CREATE TABLE IF NOT EXISTS user_message ("
			+ MessageDBT.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ MessageDBT.KEY_UID + " TEXT, "
			+ MessageDBT.KEY_ROLE_ID + " TEXT, "
			+ MessageDBT.KEY_ROLE_NAME + " TEXT, "
			+ MessageDBT.KEY_MSG_ID + " TEXT, "
			+ MessageDBT.KEY_MSG_CONTENT + " TEXT, "
			+ MessageDBT.KEY_MSG_TIME + " TEXT, "
			+ MessageDBT.KEY_GAME_TYPE + " TEXT, "
			+ MessageDBT.KEY_ZONE_ID + " TEXT, "
			+ MessageDBT.KEY_SOURCE_UID + " TEXT, "
			+ MessageDBT.KEY_GROUP_ID + " TEXT, "
			+ MessageDBT.KEY_IS_LATEST_MSG + " INTEGER, "
			+ MessageDBT.KEY_SEND_STATUS + " INTEGER)";

	/** 用户表 */
	private static final String CREATE_USER_INFO = "CREATE TABLE IF NOT EXISTS user_info ("
			+ UserDBT.KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ UserDBT.KEY_UID + " TEXT, "
			+ UserDBT.KEY_GROUP_ID + " TEXT, "
			+ UserDBT.KEY_GROUP_NAME + " TEXT, "
			+ UserDBT.KEY_ROLE_ID + " TEXT, "
			+ UserDBT.KEY_ROLE_NAME + " TEXT, "
			+ UserDBT.KEY_GAME_TYPE + " TEXT, "
			+ UserDBT.KEY_GAME_ZOON_ID + " TEXT, "
			+ UserDBT.KEY_GAME_LOGO + " TEXT)";

	/**
	 * GroupDBT passes DBConst.DATABASE_NAME and DATABASE_VERSION here. Any helper built with the
	 * same name opens the same database file.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/** 建表；表已存在时不变（UserDBT 在缺表时再次调用） */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The order does not matter, because the tables have no foreign keys between them. Only
		// user_group gives a column a default (total_unread = 0), so other INTEGER columns start
		// as NULL when not written.
		db.execSQL(CREATE_GAME);
		db.execSQL(CREATE_GROUP);
		db.execSQL(CREATE_GROUP_MEMBER);
		db.execSQL(CREATE_USER_MESSAGE);
		db.execSQL(CREATE_USER_INFO);
		GiantLog.d(TAG, "create tables of " + getDatabaseName());
	}

	/** 只有版本 1 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 表是否存在 */
	public boolean isTableExits(String tableName) {
		boolean exists = false;
		// getReadableDatabase opens, and if needed creates, the database, which can itself run
		// onCreate first.
		SQLiteDatabase db = getReadableDatabase();
		// count(*) always returns exactly one row. The table name is bound as an argument, so
		// "user_group" gives 1 once onCreate has run.
		Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { tableName });
		if (cursor.moveToNext()) {
			exists = cursor.getInt(0) > 0;
		}
		cursor.close();
		return exists;
	}
}
