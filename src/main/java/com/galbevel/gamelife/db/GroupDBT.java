/*
 * Reads and writes the user_group table, one row per group a user has joined, keyed by uid, group
 * id, game type and zone id. A single shared instance holds one writable SQLiteDatabase.
 * getInstance counts callers, and release closes the database and drops the instance when that
 * count returns to zero. Each query and write first reopens the database if it was closed, and
 * those methods are synchronized on the instance. Writes go through toValues, which skips null
 * strings.
 */
package com.galbevel.gamelife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galbevel.gamelife.model.GfriendMsgVO;
import com.galbevel.gamelife.model.GroupEntity;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 对表user_group(用户加入的群)的具体操作
 */
public class GroupDBT {

	public static final String TABLE_NAME = "user_group";

	public static final String KEY_ID = "_id";

	public static final String KEY_UID = "uid";

	public static final String KEY_GROUP_ID = "group_id";

	public static final String KEY_GROUP_NAME = "group_name";

	public static final String KEY_GAME_TYPE = "game_type";

	public static final String KEY_ZONE_ID = "zone_id";

	public static final String KEY_ROLE_ID = "role_id";

	public static final String KEY_ROLE_NAME = "role_name";

	/** 群图标（游戏logo） */
	public static final String KEY_GROUP_LOGO = "group_logo";

	public static final String KEY_LAST_MSG_ID = "last_msg_id";

	public static final String KEY_LAST_MSG_CONTENT = "last_msg_content";

	public static final String KEY_LAST_MSG_TIME = "last_msg_time";

	/** 未读消息数 */
	public static final String KEY_TOTAL_UNREAD = "total_unread";

	/**
	 * Four-part key used by queryGroup and the updates. Arguments must be passed in the order uid,
	 * group id, game type, zone id.
	 */
	private static final String WHERE_GROUP = KEY_UID + "=? AND " + KEY_GROUP_ID + "=? AND " + KEY_GAME_TYPE
			+ "=? AND " + KEY_ZONE_ID + "=?";

	private static final String TAG = "GroupDBT";

	private DBHelper mDBHelper;

	private SQLiteDatabase mDB;

	private static GroupDBT mGroupDBT = null;

	// 打开和关闭数据库计数
	private static int count = 0;

	private GroupDBT(Context context) {
		mDBHelper = new DBHelper(context, DBConst.DATABASE_NAME, null, DBConst.DATABASE_VERSION);
		open();
	}

	public static GroupDBT getInstance(Context context) {
		if (mGroupDBT == null) {
			mGroupDBT = new GroupDBT(context);
		}
		// Incremented on every call, the first included, so a caller that never releases keeps the
		// database open.
		count++;
		return mGroupDBT;
	}

	public void release() {
		count--;
		// Each release must pair with one getInstance. After reaching zero, the next getInstance
		// builds a new helper and opens the database afresh.
		if (count == 0) {
			mDB.close();
			mGroupDBT = null;
		}
	}

	private GroupDBT open() throws SQLException {
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}

	/** 用户的群列表：群名、最后一条消息及其时间、游戏logo、未读数 */
	public synchronized List<GfriendMsgVO> queryGroupList(Context context, String uid) {
		List<GfriendMsgVO> list = new ArrayList<GfriendMsgVO>();
		if (!mDB.isOpen()) {
			open();
		}
		// Rows come out by _id ascending, which is the order the groups were inserted locally.
		Cursor cursor = mDB.query(TABLE_NAME, null, KEY_UID + "=?", new String[] { uid }, null, null,
				KEY_ID + " asc");
		while (cursor.moveToNext()) {
			String content = cursor.getString(cursor.getColumnIndex(KEY_LAST_MSG_CONTENT));
			String lastMsgTime = cursor.getString(cursor.getColumnIndex(KEY_LAST_MSG_TIME));
			GfriendMsgVO vo = new GfriendMsgVO();
			vo.setTitle(cursor.getString(cursor.getColumnIndex(KEY_GROUP_NAME)));
			// 刚加入的群还没有消息
			vo.setContent(content == null ? "" : content);
			// A null time also gives an empty date. Otherwise TimeUtil formats the stored stamp
			// for display, while the raw stamp is kept in lastMsgTime.
			vo.setDate(lastMsgTime == null ? "" : TimeUtil.stampToTime(lastMsgTime));
			vo.setPicUrl(cursor.getString(cursor.getColumnIndex(KEY_GROUP_LOGO)));
			vo.setNewMsgSize(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_UNREAD)));
			vo.setGroupId(cursor.getString(cursor.getColumnIndex(KEY_GROUP_ID)));
			vo.setGameType(cursor.getString(cursor.getColumnIndex(KEY_GAME_TYPE)));
			vo.setZoneId(cursor.getString(cursor.getColumnIndex(KEY_ZONE_ID)));
			vo.setRoleId(cursor.getString(cursor.getColumnIndex(KEY_ROLE_ID)));
			vo.setRoleName(cursor.getString(cursor.getColumnIndex(KEY_ROLE_NAME)));
			vo.setLastMsgId(cursor.getString(cursor.getColumnIndex(KEY_LAST_MSG_ID)));
			vo.setLastMsgTime(lastMsgTime);
			list.add(vo);
		}
		cursor.close();
		return list;
	}

	/** 根据uid，groupId，游戏号，zoneId查群，没有时返回null */
	public synchronized GroupEntity queryGroup(String uid, String groupId, String gameType, String zoneId) {
		GroupEntity entity = null;
		if (!mDB.isOpen()) {
			open();
		}
		Cursor cursor = mDB.query(TABLE_NAME, null, WHERE_GROUP, new String[] { uid, groupId, gameType, zoneId },
				null, null, null);
		if (cursor.moveToNext()) {
			entity = new GroupEntity();
			entity.setUid(uid);
			entity.setGroupId(groupId);
			entity.setGroupName(cursor.getString(cursor.getColumnIndex(KEY_GROUP_NAME)));
			// game_type is stored as text but read with getInt, and SQLite converts a numeric
			// string such as "3" to 3.
			entity.setGameType(cursor.getInt(cursor.getColumnIndex(KEY_GAME_TYPE)));
			// uid, groupId and zoneId are taken from the arguments rather than the row, since the
			// where clause required them to match.
			entity.setZoonId(zoneId);
			entity.setRoleId(cursor.getString(cursor.getColumnIndex(KEY_ROLE_ID)));
			entity.setRoleName(cursor.getString(cursor.getColumnIndex(KEY_ROLE_NAME)));
			entity.setGroupLogo(cursor.getString(cursor.getColumnIndex(KEY_GROUP_LOGO)));
			entity.setLastMsgId(cursor.getString(cursor.getColumnIndex(KEY_LAST_MSG_ID)));
			entity.setLastMsgContent(cursor.getString(cursor.getColumnIndex(KEY_LAST_MSG_CONTENT)));
			entity.setLastMsgTime(cursor.getString(cursor.getColumnIndex(KEY_LAST_MSG_TIME)));
			entity.setTotalUnreadMessage(cursor.getInt(cursor.getColumnIndex(KEY_TOTAL_UNREAD)));
		}
		cursor.close();
		return entity;
	}

	public synchronized boolean insertGroup(GroupEntity entity) {
		boolean success = false;
		try {
			if (!mDB.isOpen()) {
				open();
			}
			// insert returns the new row id, or -1 on failure. The table has no unique constraint,
			// so inserting an existing key adds a second row.
			long r = mDB.insert(TABLE_NAME, null, toValues(entity));
			if (r == -1) {
				GiantLog.e(TAG, "Error from insert group Data:" + r);
			} else {
				GiantLog.d(TAG, "insert group data successful! ");
				success = true;
			}
		} catch (Exception e) {
			GiantLog.e(TAG, "Error insert from group data:" + e.toString());
		}
		return success;
	}

	/** 根据uid，groupId，游戏号，zoneId更新群；实体中为null的字段保留原值 */
	public synchronized void updateGroup(GroupEntity entity) {
		// The game type is turned into a string to match the text column, so 5 becomes "5".
		updateGroupByOldId(entity, entity.getUid(), entity.getGroupId(), String.valueOf(entity.getGameType()),
				entity.getZoonId());
	}

	/** 服务端更换了群id或群名：按旧群id更新 */
	public synchronized void updateGroupByOldId(GroupEntity entity, String uid, String oldGroupId, String gameType,
			String zoneId) {
		if (!mDB.isOpen()) {
			open();
		}
		try {
			// The new values may carry a changed group id or name while the where clause still
			// matches the old id, so the row moves to the new key. The number of changed rows is
			// only logged.
			int r = mDB.update(TABLE_NAME, toValues(entity), WHERE_GROUP, new String[] { uid, oldGroupId, gameType,
					zoneId });
			GiantLog.d(TAG, "update group by old id " + oldGroupId + ", affect " + r + " row");
		} catch (Exception e) {
			GiantLog.e(TAG, new Throwable().getStackTrace()[0].toString() + " Exception ", e);
		}
	}

	/** 退出群：根据groupId，游戏号，zoneId删除群 */
	public synchronized boolean clearGroupData(String groupId, String gameType, String zoneId) {
		if (!mDB.isOpen()) {
			open();
		}
		// uid is not part of the condition, so matching rows of every user are removed. Returns
		// true only if at least one row was deleted.
		int i = mDB.delete(TABLE_NAME, KEY_GROUP_ID + "=? AND " + KEY_GAME_TYPE + "=? AND " + KEY_ZONE_ID + "=?",
				new String[] { groupId, gameType, zoneId });
		GiantLog.d(TAG, "affect +" + i + " row data，" + " clearGroupData table =" + TABLE_NAME + " successfully!");
		return i > 0;
	}

	/** 实体中非null的字段；游戏号和未读数是int，总是写入 */
	private ContentValues toValues(GroupEntity entity) {
		ContentValues values = new ContentValues();
		putIfSet(values, KEY_UID, entity.getUid());
		putIfSet(values, KEY_GROUP_ID, entity.getGroupId());
		putIfSet(values, KEY_GROUP_NAME, entity.getGroupName());
		// Always written, so an entity whose game type was never set writes its int default.
		values.put(KEY_GAME_TYPE, String.valueOf(entity.getGameType()));
		putIfSet(values, KEY_ZONE_ID, entity.getZoonId());
		putIfSet(values, KEY_ROLE_ID, entity.getRoleId());
		putIfSet(values, KEY_ROLE_NAME, entity.getRoleName());
		putIfSet(values, KEY_GROUP_LOGO, entity.getGroupLogo());
		putIfSet(values, KEY_LAST_MSG_ID, entity.getLastMsgId());
		putIfSet(values, KEY_LAST_MSG_CONTENT, entity.getLastMsgContent());
		putIfSet(values, KEY_LAST_MSG_TIME, entity.getLastMsgTime());
		// Also always written, so an update with an unread count of 0 resets the stored count to
		// 0.
		values.put(KEY_TOTAL_UNREAD, entity.getTotalUnreadMessage());
		return values;
	}

	/**
	 * Leaves the key out entirely, so an update keeps the column's current value and an insert
	 * leaves it NULL.
	 */
	private void putIfSet(ContentValues values, String key, String value) {
		if (value != null) {
			values.put(key, value);
		}
	}
}
