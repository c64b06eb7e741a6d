/*
 * Stores group member rows in the SQLite table group_member and reads them back as
 * GroupMemberEntity objects, GroupMemberVO lists or single photo strings, always filtered by group
 * id, game type and zone id. One shared instance is handed out by getInstance and counted: each
 * getInstance call must be balanced by one release, and the last release closes the database.
 * Because insert closes the database after every row, each other method first reopens it through
 * open() when isOpen() reports it closed. Instance methods are synchronized on the shared object,
 * so callers on different threads take turns on mDB.
 */
package com.galbevel.gamelife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galbevel.gamelife.model.GroupMemberEntity;
import com.galbevel.gamelife.model.GroupMemberVO;
import com.galbevel.gamelife.util.GiantLog;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDBT {

	/**
	 * Opens the database with the name and version from DBConst; open() gets the writable handle
	 * from it.
	 */
	private DBHelper mDBHelper;

	/**
	 * Writable handle that insert closes after each row; other methods reopen it before use.
	 */
	private SQLiteDatabase mDB;

	/**
	 * The single shared instance; it is set back to null when the last holder releases it, so the
	 * next getInstance builds a new one.
	 */
	private static GroupMemberDBT mGroupMemberDBT = null;

	private static final String TAG = "GroupMemberDBT";

	/**
	 * Number of getInstance calls not yet matched by release; for example two getInstance calls
	 * and one release leave it at 1, so the database stays open.
	 */
	private static int count;

	/**
	 * Column names of group_member, used both when writing ContentValues and when reading cursor
	 * columns.
	 */
	public final static String KEY_UID = "uid";

	public final static String KEY_NICK_NAME = "nickname";

	public final static String KEY_PHOTO = "photo";

	public final static String KEY_ROLE_ID = "role_id";

	public final static String KEY_ROLE_NAME = "role_name";

	public final static String KEY_ONLINE_STATUS = "online_status";

	public final static String KEY_GROUP_ID = "group_id";

	public final static String KEY_USER_TYPE = "user_type";

	public final static String KEY_GAME_TYPE = "game_type";

	public final static String KEY_ZONE_ID = "zone_id";

	public final static String KEY_SEX = "sex";

	public final static String KEY_LEVEL = "level";

	public final static String KEY_IS_BIND = "is_bind";

	/**
	 * Private so that instances come only from getInstance; opens the database at once.
	 */
	private GroupMemberDBT(Context context) {
		mDBHelper = new DBHelper(context, DBConst.DATABASE_NAME, null, DBConst.DATABASE_VERSION);
		open();
	}

	/**
	 * Closes the database and drops the shared instance only when this call brings the holder
	 * count to exactly zero.
	 */
	public void release() {
		count--;
		if (count == 0) {
			mDB.close();
			mGroupMemberDBT = null;
		}
	}

	/**
	 * Creates the instance on first use and counts every call, including the first, so each call
	 * needs its own release.
	 */
	public static GroupMemberDBT getInstance(Context context) {
		if (mGroupMemberDBT == null) {
			mGroupMemberDBT = new GroupMemberDBT(context);
		}
		count++;
		return mGroupMemberDBT;
	}

	/**
	 * Returns this so the call can be chained; getWritableDatabase may throw SQLException when the
	 * database cannot be opened.
	 */
	private GroupMemberDBT open() throws SQLException {
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Inserts GroupMember table
	 * 
	 * @return boolean
	 */
	public synchronized boolean insertGroupMember(GroupMemberEntity entity) {
		// Copies all thirteen columns from the entity and returns true only when insert gives a
		// row id other than -1; any exception is logged and gives false.
		boolean flag = false;
		try {
			ContentValues values = new ContentValues();
			values.put(KEY_UID, entity.getUid());
			values.put(KEY_NICK_NAME, entity.getNickname());
			values.put(KEY_PHOTO, entity.getPhoto());
			values.put(KEY_ROLE_ID, entity.getRole_id());
			values.put(KEY_ROLE_NAME, entity.getRole_name());
			values.put(KEY_ONLINE_STATUS, entity.getOnline_status());
			values.put(KEY_GROUP_ID, entity.getGroupId());
			values.put(KEY_USER_TYPE, entity.getUserType());
			values.put(KEY_GAME_TYPE, entity.getGameType());
			values.put(KEY_ZONE_ID, entity.getZoonId());
			values.put(KEY_SEX, entity.getSex());
			values.put(KEY_LEVEL, entity.getLevel());
			values.put(KEY_IS_BIND, entity.getBind());
			long r = insert(values);
			if (r == -1) {
				GiantLog.e(TAG, "Error from insert GroupMember Data:" + r);
			} else {
				GiantLog.d(TAG, "insert GroupMember data successful! ");
				flag = true;
			}
		} catch (Exception e) {
			GiantLog.e(TAG, "Error insert from GroupMember  data:" + e.toString());
		}
		return flag;
	}

	/** Inserts one row and closes the database afterwards. */
	public long insert(ContentValues initialValues) {
		// Reopens first because a previous insert may have closed the handle.
		if (!this.mDB.isOpen()) {
			this.open();
		}
		long r = this.mDB.insert("group_member", null, initialValues);
		// Closing here means the next call on this object must reopen through open(), which every
		// method shown does before touching mDB.
		mDB.close();
		return r;
	}

	/**
	 * 清空群成员数据
	 */
	public synchronized int clearData() {
		if (!this.mDB.isOpen()) {
			this.open();
		}
		// Passing a null where clause deletes every row in the table, and the returned count is
		// the number of rows removed.
		int i = this.mDB.delete("group_member", null, null);
		GiantLog.d(TAG, "affect +" + i + " row data，" + " delete table =" + "group_member"
				+ " successfully!");
		return i;
	}

	/** 根据groupUid，gameType，zoneId删除群成员数据. */
	public synchronized boolean clearGroupMemberData(String groupUid, String gameType, String zoneId) {
		if (!this.mDB.isOpen()) {
			this.open();
		}
		int i = this.mDB.delete("group_member", KEY_GROUP_ID + "=?" + "AND " + KEY_GAME_TYPE
				+ "=?" + "AND " + KEY_ZONE_ID + "=?", new String[] { groupUid, gameType, zoneId });
		GiantLog.d(TAG, "affect +" + i + " row data，" + " clearGroupData " + "  table =" + "group_member"
				+ " successfully!");
		boolean result;
		// True means at least one row matched all three values and was deleted, and false means
		// none matched.
		if (i <= 0) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/** update GroupMember, inserts it when no row matches */
	public synchronized void updateGroupMember(GroupMemberEntity entity) {
		// Builds the same thirteen columns as insertGroupMember, so a row inserted after a failed
		// update is identical to a plain insert.
		ContentValues values = new ContentValues();
		values.put(KEY_UID, entity.getUid());
		values.put(KEY_NICK_NAME, entity.getNickname());
		values.put(KEY_PHOTO, entity.getPhoto());
		values.put(KEY_ROLE_ID, entity.getRole_id());
		values.put(KEY_ROLE_NAME, entity.getRole_name());
		values.put(KEY_ONLINE_STATUS, entity.getOnline_status());
		values.put(KEY_GROUP_ID, entity.getGroupId());
		values.put(KEY_USER_TYPE, entity.getUserType());
		values.put(KEY_GAME_TYPE, entity.getGameType());
		values.put(KEY_ZONE_ID, entity.getZoonId());
		values.put(KEY_SEX, entity.getSex());
		values.put(KEY_LEVEL, entity.getLevel());
		values.put(KEY_IS_BIND, entity.getBind());
		if (!this.mDB.isOpen()) {
			this.open();
		}
		try {

			// A row is identified by uid, group id, game type and zone id together; the same uid
			// in another group or zone is a separate row.
			int r = this.mDB.update("group_member", values, KEY_UID + "=?" + "AND " + KEY_GROUP_ID + "=?"
					+ "AND " + KEY_GAME_TYPE + "=?" + "AND " + KEY_ZONE_ID + "=?",
					new String[] { entity.getUid(), entity.getGroupId(), entity.getGameType(), entity.getZoonId() });
			// Zero updated rows means no row exists for this key, so the values are inserted
			// instead, and that insert also closes the database.
			if (r == 0) {
				insert(values);
			} else {
				GiantLog.d(TAG, "update group member data success!");
			}

		} catch (Exception e) {
			// Frame zero of a new Throwable is this method, so the log line shows where the
			// exception was caught.
			GiantLog.e(TAG, new Throwable().getStackTrace()[0].toString() + " Exception ", e);
		}
	}

	/** 根据uid，groupId，游戏号，zoneId查群成员的信息 */
	public synchronized GroupMemberEntity queryGroupMemberByUid(String uid, String groupId, String gameType, String zoneId) {
		GroupMemberEntity entity = null;
		if (!this.mDB.isOpen()) {
			this.open();
		}
		// Key fields are copied from the arguments rather than read from the cursor; when several
		// rows match, each pass replaces the entity, so the last row wins, and with no match the
		// result is null.
		Cursor cursor = this.mDB.query("group_member", null, KEY_UID + "=? AND " + KEY_GROUP_ID
				+ "=?" + "AND " + KEY_GAME_TYPE + "=?" + "AND " + KEY_ZONE_ID + "=?", new String[] { uid, groupId,
				gameType, zoneId }, null, null, null);
		if (cursor != null) {
			String role_id;
			String role_name;
			String nickname;
			String photo;
			int isOnLine;
			int is_bind;
			String userType;
			String sex;
			int level;
			while (cursor.moveToNext()) {
				role_id = cursor.getString(cursor.getColumnIndex(KEY_ROLE_ID));
				role_name = cursor.getString(cursor.getColumnIndex(KEY_ROLE_NAME));
				nickname = cursor.getString(cursor.getColumnIndex(KEY_NICK_NAME));
				photo = cursor.getString(cursor.getColumnIndex(KEY_PHOTO));
				isOnLine = cursor.getInt(cursor.getColumnIndex(KEY_ONLINE_STATUS));
				userType = cursor.getString(cursor.getColumnIndex(KEY_USER_TYPE));
				sex = cursor.getString(cursor.getColumnIndex(KEY_SEX));
				level = cursor.getInt(cursor.getColumnIndex(KEY_LEVEL));
				is_bind = cursor.getInt(cursor.getColumnIndex(KEY_IS_BIND));
				entity = new GroupMemberEntity();
				entity.setRole_id(role_id);
				entity.setRole_name(role_name);
				entity.setUid(uid);
				entity.setGroupId(groupId);
				entity.setNickname(nickname);
				entity.setPhoto(photo);
				entity.setOnline_status(isOnLine);
				entity.setUserType(userType);
				entity.setGameType(gameType);
				entity.setZoonId(zoneId);
				entity.setSex(sex);
				entity.setBind(is_bind);
				entity.setLevel(level);

			}
			cursor.close();
		}
		return entity;
	}

	/** 根据groupId，游戏号，zoneId查有头像的群成员头像，最多count条 */
	public synchronized List<String> queryGroupMember(String groupId, String gameType, String zoneId, String count) {
		List<String> list = new ArrayList<String>();
		if (!this.mDB.isOpen()) {
			this.open();
		}
		// The empty string is bound as a parameter so that rows with an empty photo are excluded;
		// rows with a NULL photo also fail the != test in SQL. With count "5", up to the five rows
		// with the highest _id are returned.
		Cursor cursor = this.mDB.rawQuery("select * from " + "group_member" + " where " + KEY_GROUP_ID
				+ "=? and " + KEY_GAME_TYPE + "=? and " + KEY_ZONE_ID + "=?  and  " + KEY_PHOTO + "!=? order by _id desc Limit ?  ",
				new String[] { groupId, gameType, zoneId, "", count });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String photo = cursor.getString(cursor.getColumnIndex(KEY_PHOTO));
				list.add(photo);
			}
			cursor.close();
		}
		return list;
	}

	/** 根据groupId,zoneId,gameType 查群成员的消息 */
	public synchronized List<GroupMemberVO> queryGroupMember(String groupId, String gameType, String zoneId) {
		List<GroupMemberVO> list = new ArrayList<GroupMemberVO>();
		if (!this.mDB.isOpen()) {
			this.open();
		}

		// Sorting puts higher online_status first, then by photo descending, then newer rows by
		// _id, so the list order is fixed by the query alone.
		Cursor cursor = this.mDB.rawQuery("select * from " + "group_member" + " where " + KEY_GROUP_ID
				+ "=? and " + KEY_GAME_TYPE + "=? and " + KEY_ZONE_ID + "=? " + "order by " + KEY_ONLINE_STATUS
				+ " desc ," + KEY_PHOTO + " desc,  " + "_id" + "  desc ",
				new String[] { groupId, gameType, zoneId });

		if (cursor != null) {
			String role_name;
			String nickname;
			String photo;
			int isOnLine;
			String uid;
			String sex;
			int level;
			int is_bind;
			while (cursor.moveToNext()) {
				role_name = cursor.getString(cursor.getColumnIndex(KEY_ROLE_NAME));
				nickname = cursor.getString(cursor.getColumnIndex(KEY_NICK_NAME));
				photo = cursor.getString(cursor.getColumnIndex(KEY_PHOTO));
				isOnLine = cursor.getInt(cursor.getColumnIndex(KEY_ONLINE_STATUS));
				sex = cursor.getString(cursor.getColumnIndex(KEY_SEX));
				level = cursor.getInt(cursor.getColumnIndex(KEY_LEVEL));
				uid = cursor.getString(cursor.getColumnIndex(KEY_UID));

				is_bind = cursor.getInt(cursor.getColumnIndex(KEY_IS_BIND));

				GiantLog.d(TAG, " groupMember sex:uid:" + uid);

				GroupMemberVO vo = new GroupMemberVO();
				vo.setTitle(nickname);
				vo.setContent(role_name);
				vo.setSex(sex);
				vo.setLevel(level);
				vo.setPicUrl(photo);
				vo.setUid(uid);
				vo.setBind(is_bind);
				vo.setStatus(isOnLine);
				list.add(vo);
			}
			cursor.close();
		}
		return list;
	}

	/** 根据groupId,zoneId,gameType 查在线群成员的消息 */
	public synchronized List<GroupMemberVO> queryGroupOnLineMember(String groupId, String gameType, String zoneId) {
		List<GroupMemberVO> list = new ArrayList<GroupMemberVO>();
		if (!this.mDB.isOpen()) {
			this.open();
		}
		// Unlike queryGroupMember, this query does not filter or sort by status, so online members
		// are selected in the loop below.
		Cursor cursor = this.mDB.rawQuery("select * from " + "group_member" + " where " + KEY_GROUP_ID
				+ "=? and " + KEY_GAME_TYPE + "=? and " + KEY_ZONE_ID + "=? " + "order by " + KEY_PHOTO + " desc , "
				+ "_id" + "  desc", new String[] { groupId, gameType, zoneId });
		if (cursor != null) {
			String role_name;
			String nickname;
			String photo;
			int isOnLine;
			String uid;
			String sex;
			int level;
			int is_bind;
			while (cursor.moveToNext()) {
				role_name = cursor.getString(cursor.getColumnIndex(KEY_ROLE_NAME));
				nickname = cursor.getString(cursor.getColumnIndex(KEY_NICK_NAME));
				photo = cursor.getString(cursor.getColumnIndex(KEY_PHOTO));
				isOnLine = cursor.getInt(cursor.getColumnIndex(KEY_ONLINE_STATUS));
				sex = cursor.getString(cursor.getColumnIndex(KEY_SEX));
				level = cursor.getInt(cursor.getColumnIndex(KEY_LEVEL));
				uid = cursor.getString(cursor.getColumnIndex(KEY_UID));

				is_bind = cursor.getInt(cursor.getColumnIndex(KEY_IS_BIND));

				GiantLog.d(TAG, " groupMember sex:uid:" + uid);

				// Only status 1 counts as online; rows with any other status are read but skipped.
				if (isOnLine == 1) {
					GroupMemberVO vo = new GroupMemberVO();
					vo.setTitle(nickname);
					vo.setContent(role_name);
					vo.setSex(sex);
					vo.setLevel(level);
					vo.setPicUrl(photo);
					vo.setUid(uid);
					vo.setStatus(isOnLine);
					vo.setBind(is_bind);
					list.add(vo);
				}

			}
			cursor.close();
		}
		return list;
	}

	public synchronized String queryPhoto(String group_id, String game_type, String zone_id, String uid) {
		if (!this.mDB.isOpen()) {
			this.open();
		}
		String photo = null;
		// Returns the photo of the last matching row, or null when no row matches the four values.
		Cursor cursor = this.mDB.query("group_member", null, KEY_GROUP_ID + "=?" + "AND "
				+ KEY_GAME_TYPE + "=?" + "AND " + KEY_ZONE_ID + "=? AND " + KEY_UID + "=?", new String[] { group_id,
				game_type, zone_id, uid }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				photo = cursor.getString(cursor.getColumnIndex(KEY_PHOTO));
			}
			cursor.close();
		}
		return photo;
	}

}
