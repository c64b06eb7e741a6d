/*
 * Stores and reads chat messages in the user_message table through one shared writable
 * SQLiteDatabase obtained from DBHelper. Callers take the single instance with getInstance and
 * pair each call with release, and the last release closes the connection and drops the instance.
 * Most operations first reopen the connection if it is closed, which matters because insert closes
 * it after each row it writes. Writes fill ContentValues from a MessageEntity, and
 * updateMessageItem falls back to insert when no row matches msg_id. The read methods turn cursor
 * rows into MessageEntity, ChatMsgVO or column maps, and queryMessageByUID also pulls avatars from
 * GroupMemberDBT.
 */
package com.galbevel.gamelife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galbevel.gamelife.model.ChatMsgVO;
import com.galbevel.gamelife.model.MessageEntity;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对表user_message(群成员消息表)的具体操作
 */
public class MessageDBT {

    /**
     * Column names of user_message, used both to build ContentValues and to look up cursor columns
     * by name; KEY_ID is the row key matched by delete.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_UID = "uid";
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_ROLE_NAME = "role_name";
    public static final String KEY_MSG_ID = "msg_id";
    public static final String KEY_MSG_CONTENT = "msg_content";
    public static final String KEY_MSG_TIME  = "msg_time";
    public static final String KEY_GAME_TYPE = "game_type";
    public static final String KEY_ZONE_ID = "zone_id";
    public static final String KEY_SOURCE_UID = "source_uid";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_IS_LATEST_MSG = "is_latest_msg";
    public static final String KEY_SEND_STATUS = "send_status";

    private DBHelper dbHelper;

    /**
     * Shared connection for all methods; open() replaces it with a fresh writable one whenever a
     * method finds it closed.
     */
    private SQLiteDatabase db;

    private final static  String TAG = "MessageDBT";

    /**
     * Number of getInstance calls not yet matched by release; for example, two getInstance calls
     * then one release leave 1, so the connection stays open until the second release brings it to
     * 0.
     */
    private static int count =0;

    /**
     * Created lazily and reset to null by the last release, so the next getInstance builds a new
     * helper and connection.
     */
    private static MessageDBT mMessageDBT = null;
    /**
     * Opens the database during construction, so db is usable as soon as getInstance returns.
     */
    private MessageDBT(Context context)
    {
        dbHelper = new DBHelper(context, DBConst.DATABASE_NAME,null,DBConst.DATABASE_VERSION);
        open();
    }


    /**
     * Creates the instance on first use and increments the counter on every call, including the
     * first.
     */
    public static MessageDBT getInstance(Context context)
    {
        if (mMessageDBT == null)
        {
            mMessageDBT = new MessageDBT(context);
        }
        count++;
        return mMessageDBT;
    }

    /**
     * Closes db and clears the instance only when the counter returns to exactly zero.
     */
    public void release()
    {
        count--;
        if (count == 0)
        {
           db.close();
           mMessageDBT=null;
        }
    }

    /**
     * getWritableDatabase may throw SQLException, which is declared here and passed on to the
     * caller.
     */
    private MessageDBT open() throws SQLException
    {
        db = dbHelper.getWritableDatabase();
        return this;
    }


    /**
     * Deletes by the _id row key and returns true when at least one row was removed.
     */
    public boolean delete(String rowId) {
        String where = KEY_ID + "=?";
        String[] args = {rowId};
        if(!db.isOpen())
        {
            open();
        }

        return db.delete("user_message",where,args) > 0;
    }

    /**
     * Copies all twelve data columns from the entity and writes them as a new row. It returns
     * false when insert reports -1 or anything throws, and the error is only logged.
     */
    public synchronized boolean insertMessage(MessageEntity messageItem){
       boolean ret = false;
        try
        {
            // Reopens here because a previous insert or the last release may have closed db.
            if(!db.isOpen())
            {
                open();
            }
            ContentValues cv = new ContentValues();
            cv.put(KEY_UID, messageItem.getUid());
            cv.put(KEY_ROLE_ID, messageItem.getRoleId());
            cv.put(KEY_ROLE_NAME, messageItem.getRoleName());
            cv.put(KEY_MSG_ID, messageItem.getMsgId());
            cv.put(KEY_MSG_CONTENT,messageItem.getMsgContent());
            cv.put(KEY_MSG_TIME,messageItem.getMsgTime());
            cv.put(KEY_GROUP_ID,messageItem.getGroupId());
            cv.put(KEY_GAME_TYPE, messageItem.getGameType());
            cv.put(KEY_ZONE_ID, messageItem.getZoneId());
            cv.put(KEY_SOURCE_UID, messageItem.getSourceUid());
            cv.put(KEY_IS_LATEST_MSG, messageItem.getLatestMsg());
            cv.put(KEY_SEND_STATUS, messageItem.getSendStatus());

            // This local count shadows the static instance counter and holds the new row id;
            // insert closes db afterwards, so the next call goes through open() again.
            long count = insert(cv);
            if (count == -1) {
                GiantLog.e(TAG, "Error from insert Message Data:" + count);
            } else {
                GiantLog.d(TAG, "insert message data successful! ");
                ret = true;
            }

        }catch (Exception e)
        {
            GiantLog.e(TAG,"Error from insert messae data:" + e.toString());
        }

        return ret;
    }

    /**
     * Upsert keyed on msg_id: every row with that msg_id is overwritten with the entity's values,
     * and when none match, the same values are inserted as a new row.
     */
    public synchronized void updateMessageItem(MessageEntity messageItem){
        ContentValues values = new ContentValues();
        values.put(KEY_UID, messageItem.getUid());
        values.put(KEY_ROLE_ID, messageItem.getRoleId());
        values.put(KEY_ROLE_NAME, messageItem.getRoleName());
        values.put(KEY_MSG_ID, messageItem.getMsgId());
        values.put(KEY_MSG_CONTENT, messageItem.getMsgContent());
        values.put(KEY_MSG_TIME, messageItem.getMsgTime());
        values.put(KEY_GROUP_ID,messageItem.getGroupId());
        values.put(KEY_IS_LATEST_MSG, messageItem.getLatestMsg());
        values.put(KEY_GAME_TYPE, messageItem.getGameType());
        values.put(KEY_ZONE_ID, messageItem.getZoneId());
        values.put(KEY_SOURCE_UID, messageItem.getSourceUid());
        values.put(KEY_SEND_STATUS, messageItem.getSendStatus());
        try
        {
            if(!db.isOpen())
            {
                open();
            }
            int result = db.update("user_message", values, KEY_MSG_ID + "=?",
                    new  String[]{messageItem.getMsgId()});
            if(0 ==result)
            {
                insert(values);
            }else
            {
                GiantLog.d(TAG,"update message data success!");
            }
        }catch (Exception e)
        {
            // Logs the current frame, this method, as the location together with the exception;
            // callers get no failure signal.
            GiantLog.e(TAG,new Throwable().getStackTrace()[0].toString() + " Exception ",e);
        }
    }

    /**
     * Deletes every row and returns the number removed, which is 0 on an empty table.
     */
    public synchronized int clearData(){
        if(!db.isOpen())
        {
            open();
        }
        int  row = db.delete("user_message", null, null);
        GiantLog.d(TAG,"affect +" + row +" row data， delete table =user_message successfully!");
        return  row;
    }
    /**
     * Deletes rows whose is_latest_msg equals the given int, which is concatenated straight into
     * the WHERE text. For example, isLaest 1 gives is_latest_msg=1. Returns true when at least one
     * row was deleted.
     */
    public synchronized boolean clearLatestData(int isLaest){
        if(!db.isOpen())
        {
            open();
        }
        int  result = db.delete("user_message", KEY_IS_LATEST_MSG+"="+ isLaest, null);
        GiantLog.d(TAG,"affect +" + result +" row data， delete table =user_message successfully!");
        return result >0?true:false;
    }

    /**
     * Removes all messages of one conversation, matched on all four of source uid, group, game
     * type and zone; returns true when any row was removed.
     */
    public synchronized boolean clearHistoryDataByGroup(String sourceUid,String groupId,String gameType,String zoneId){
        if(!db.isOpen())
        {
            open();
        }
        int  result = db.delete("user_message", KEY_SOURCE_UID + "=?" + "AND "+KEY_GROUP_ID + "=?" + "AND "+KEY_GAME_TYPE + "=?" + "AND "+KEY_ZONE_ID + "=?", new String[]{sourceUid, groupId, gameType, zoneId});
        GiantLog.d(TAG,"affect +" + result +" row data， clearHistory dataByGroup  table =user_message successfully!");
        return result >0?true:false;
    }

    /**
     * Returns the row with the highest _id for the four keys, filled with only msg_id and
     * msg_time, or null when no row matches. It is not wrapped in try, so query errors reach the
     * caller.
     */
    public MessageEntity queryLatestMessageId(String sourceUid,String groupId,String gameType,String zoneId){
        MessageEntity messageEntity = null;
        if(!db.isOpen())
        {
            open();
        }

        Cursor userDBCursor = db.rawQuery("select * from user_message where "
                        +KEY_SOURCE_UID+"=?"+"and "+KEY_GROUP_ID +"=?"+"and "+KEY_GAME_TYPE+"=?"+"and "+KEY_ZONE_ID+"=? ORDER BY "+"_id desc "+" Limit 1"
                , new String[]{sourceUid,groupId, gameType,zoneId});
        if(userDBCursor.moveToNext())
        {
            String msgId = userDBCursor.getString(userDBCursor.getColumnIndex(KEY_MSG_ID));
            String msgTime = userDBCursor.getString(userDBCursor.getColumnIndex(KEY_MSG_TIME));
            messageEntity = MessageEntity.getInstance();
            messageEntity.setMsgId(msgId);
            messageEntity.setMsgTime(msgTime);
        }
        userDBCursor.close();
        return  messageEntity;
    }

    /**
     * Loads one conversation in ascending _id order as ChatMsgVO items for display. A non-empty
     * limit pages the result: with offset >= 0 it uses LIMIT limit OFFSET offset, while a negative
     * offset shrinks the page from the start instead. For example, limit 20 and offset -5 give
     * LIMIT 15 with no offset. Any exception, including a non-numeric or null offset when limit is
     * set, yields null rather than an empty list.
     */
    public synchronized  List<ChatMsgVO> queryMessageByUID(Context context,String sourceUid,String groupId,String gameType,String zoneId,String limit,String offset){
        List<ChatMsgVO> msgEntityList = null;
        Cursor dbCursor =null;
        try{
            msgEntityList = new ArrayList<ChatMsgVO>();
            if(!db.isOpen()){
                open();
            }

            if(!TextUtils.isEmpty(limit)){
                if(Integer.valueOf(offset) < 0)
                {
                    dbCursor = db.rawQuery("select * from user_message where "+ KEY_GROUP_ID +"=? and "+KEY_GAME_TYPE+"=? and "
                            +KEY_ZONE_ID+" =? and "+KEY_SOURCE_UID+"=? "+" ORDER BY " + "_id asc " + " Limit ?",
                            new String[]{groupId,gameType,zoneId,sourceUid,String.valueOf(Integer.valueOf(limit) + Integer.valueOf(offset))});
                }else
                {
                    dbCursor = db.rawQuery("select * from user_message where "+ KEY_GROUP_ID +"=? and "+KEY_GAME_TYPE+"=? and "
                            +KEY_ZONE_ID+" =? and "+KEY_SOURCE_UID+"=? "+" ORDER BY " + "_id asc " + " Limit ? Offset ? "
                            ,new String[]{groupId,gameType,zoneId,sourceUid, limit, offset});
                }
            }else {
                // An empty or null limit returns every matching row, unpaged.
                dbCursor = db.rawQuery("select * from user_message where "
                        +KEY_GROUP_ID +"=? and "+KEY_GAME_TYPE+"=? and "+KEY_ZONE_ID+" =? and "+KEY_SOURCE_UID+"=?" +" ORDER BY " + "_id asc"
                        ,new String[]{groupId,gameType,zoneId,sourceUid});
            }
            if(dbCursor.moveToNext())
            {
                 do {
                     String roleName = dbCursor.getString(dbCursor.getColumnIndex(KEY_ROLE_NAME));
                     String msgContent = dbCursor.getString(dbCursor.getColumnIndex(KEY_MSG_CONTENT));
                     String msgTime = dbCursor.getString(dbCursor.getColumnIndex(KEY_MSG_TIME));
                     int sendStatus = dbCursor.getInt(dbCursor.getColumnIndex(KEY_SEND_STATUS));
                     String sourceUidTemp = dbCursor.getString(dbCursor.getColumnIndex(KEY_UID));
                     int id = dbCursor.getInt(dbCursor.getColumnIndex(KEY_ID));
                     String roleId = dbCursor.getString(dbCursor.getColumnIndex(KEY_ROLE_ID));
                     // Each row takes and releases its own GroupMemberDBT reference, keeping that
                     // class's counter balanced while looking up the sender's photo for this
                     // group, game and zone.
                     GroupMemberDBT groupMemberDBT = GroupMemberDBT.getInstance(context);
                     String photo = groupMemberDBT.queryPhoto(groupId,gameType,zoneId,sourceUidTemp);
                     groupMemberDBT.release();
                     ChatMsgVO chatMsgVO = new ChatMsgVO();
                     // Rows whose uid equals the requested sourceUid get msgType false; all other
                     // senders get true.
                     if (sourceUid.equals(sourceUidTemp)) {
                         chatMsgVO.setMsgType(false);
                     } else {
                         chatMsgVO.setMsgType(true);
                     }
                     chatMsgVO.setContent(msgContent);
                     // Converts the stored msg_time text with TimeUtil.stampToTime before it is
                     // shown.
                     String date = TimeUtil.stampToTime(msgTime);
                     chatMsgVO.setDate(date);
                     chatMsgVO.setRoleName(roleName);
                     chatMsgVO.setPhoto(photo);
                     chatMsgVO.setId(id);
                     chatMsgVO.setUid(sourceUidTemp);
                     msgEntityList.add(chatMsgVO);
                 } while (dbCursor.moveToNext());
            }
        }catch (Exception e){
            GiantLog.e(TAG,"query message exception"+e);
            return  null;
        }finally {
            // Runs on success and on the early null return alike, so the cursor is closed either
            // way.
            if(dbCursor != null && !dbCursor.isClosed()){
                dbCursor.close();
            }
        }
        return  msgEntityList;
    }

    /**
     * Looks up rows for one message id in one group, game and zone, ordered by _id descending. The
     * loop overwrites messageEntity on each row, so with several matches the returned values come
     * from the last row read, the one with the lowest _id. Returns null when nothing matches or
     * when an exception is logged.
     */
    public MessageEntity queryMessage(String groupId,String gameType,String zoneId,String msgId){
        MessageEntity messageEntity = null;
        Cursor dbCursor =null;
        try{
            if(!db.isOpen()){
                open();
            }
            dbCursor = db.query("user_message", null,  KEY_GROUP_ID + "=?" +"AND "+ KEY_GAME_TYPE + "=?" + "AND "
                    +KEY_ZONE_ID+"=? AND "+KEY_MSG_ID+"=?",new String[]{groupId,gameType,zoneId,msgId}, null, null, "_id desc");
            if(dbCursor.moveToNext()){
                do {
                    String uid = dbCursor.getString(dbCursor.getColumnIndex(KEY_UID));
                    String roleId = dbCursor.getString(dbCursor.getColumnIndex(KEY_ROLE_ID));
                    String roleName = dbCursor.getString(dbCursor.getColumnIndex(KEY_ROLE_NAME));
                    String msgContent = dbCursor.getString(dbCursor.getColumnIndex(KEY_MSG_CONTENT));
                    String msgTime = dbCursor.getString(dbCursor.getColumnIndex(KEY_MSG_TIME));
                    int isLatestMsg = dbCursor.getInt(dbCursor.getColumnIndex(KEY_IS_LATEST_MSG));
                    int sendStatus = dbCursor.getInt(dbCursor.getColumnIndex(KEY_SEND_STATUS));
                    messageEntity = MessageEntity.getInstance();
                            messageEntity.setMsgContent(msgContent);
                            messageEntity.setMsgTime(msgTime);
                            messageEntity.setRoleName(roleName);
                            messageEntity.setRoleId(roleId);
                            messageEntity.setUid(uid);
                            messageEntity.setLatestMsg(isLatestMsg);
                            // Message id, game type, zone and group are copied from the arguments,
                            // which equal the matched columns.
                            messageEntity.setMsgId(msgId);
                            messageEntity.setGameType(gameType);
                            messageEntity.setZoneId(zoneId);
                            messageEntity.setGroupId(groupId);
                            messageEntity.setSendStatus(sendStatus);
                } while (dbCursor.moveToNext());
            }
        }catch (Exception e){
            GiantLog.e(TAG,"query message exception"+e);
            return  null;
        }finally {
            if(dbCursor != null && !dbCursor.isClosed()){
                dbCursor.close();
            }
        }
        return  messageEntity;
    }
    /**
     * Writes one row and then closes db, so each later call must reopen it. It does not open db
     * itself and needs an open connection on entry. Returns the new row id, or -1 on failure, as
     * SQLiteDatabase.insert reports.
     */
    public long insert(ContentValues initialValue) {
        long ret = db.insert("user_message", null, initialValue);
        db.close();
        return ret;
    }

    /**
     * Reads the whole table into maps through getList and closes the cursor afterwards.
     */
    public synchronized List<Map<String, Object>> query() {
        if(!db.isOpen())
        {
            open();
        }
        Cursor result = db.query("user_message", null, null, null, null, null, null);
        List<Map<String, Object>> list = getList(result);
        result.close();
        return list;
    }

    /**
     * Builds one map per row holding seven columns as strings: _id, uid, role id and name, msg id,
     * content and time. The other columns are left out, and an empty cursor gives an empty list.
     */
    private List<Map<String, Object>> getList(Cursor result) {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        if (result.moveToNext()) {
            do {
                Map<String, Object> map = new HashMap<String, Object>();

                String id = result.getString(result.getColumnIndex(KEY_ID));
                String uid = result.getString(result.getColumnIndex(KEY_UID));
                String roleId = result.getString(result.getColumnIndex(KEY_ROLE_ID));
                String roleName = result.getString(result.getColumnIndex(KEY_ROLE_NAME));
                String meesageId = result.getString(result.getColumnIndex(KEY_MSG_ID));
                String msgContent = result.getString(result.getColumnIndex(KEY_MSG_CONTENT));
                String msgTime = result.getString(result.getColumnIndex(KEY_MSG_TIME));
                map.put(KEY_ID, id);
                map.put(KEY_UID, uid);
                map.put(KEY_ROLE_ID, roleId);
                map.put(KEY_ROLE_NAME, roleName);
                map.put(KEY_MSG_ID, meesageId);
                map.put(KEY_MSG_CONTENT, msgContent);
                map.put(KEY_MSG_TIME, msgTime);
                list.add(map);
            } while (result.moveToNext());

        }

        return list;
    }

    /**
     * Counts rows by running select * and taking the cursor's count.
     */
    public int getRowCount() {
        if(!db.isOpen())
        {
            open();
        }
        String sql = "select * from user_message";
        Cursor cursor = db.rawQuery(sql, null);
        int rowCount = cursor.getCount();
        cursor.close();
        return rowCount;
    }

}
