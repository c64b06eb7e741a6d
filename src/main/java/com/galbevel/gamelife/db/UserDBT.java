/*
 * Keeps the user_info table of the groups a user belongs to, one row per uid and group with role,
 * game type, zone and game logo, through a shared writable SQLiteDatabase from DBHelper. Callers
 * obtain the single instance with getInstance and pair it with release, and the final release
 * closes the connection. insert closes the connection after each row, so the other methods reopen
 * it when they find it closed. updateUser overwrites the row for a uid and group or inserts one
 * when none exists, and the read methods map rows to GfriendMsgVO items or column maps.
 */
package com.galbevel.gamelife.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.galbevel.gamelife.model.GfriendMsgVO;
import com.galbevel.gamelife.model.UserItem;
import com.galbevel.gamelife.util.GiantLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDBT {

    /**
     * Column names of user_info; the zone column is spelled zoon_id in the table, and the row key
     * here is id, which delete matches.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_GROUP_ID = "group_id";
    public static final String KEY_GROUP_NAME = "group_name";
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_ROLE_NAME = "role_name";
    public static final String KEY_GAME_TYPE = "game_type";
    public static final String KEY_GAME_LOGO = "game_logo";
    public static final String KEY_GAME_ZOON_ID = "zoon_id";
    public static final String KEY_UID = "uid";

    private DBHelper mDBHelper;

    private SQLiteDatabase mDB;

    private final static  String TAG = "UserDBT";

    /**
     * Outstanding getInstance calls; release closes mDB when the count drops back to zero, for
     * example after three gets and three releases.
     */
    private static int count =0;

    private static UserDBT mUserDBT = null;
    private UserDBT(Context context)
    {
        mDBHelper = new DBHelper(context, DBConst.DATABASE_NAME,null,DBConst.DATABASE_VERSION);
        open();
    }


    /**
     * Builds the instance and its connection on the first call and increments the counter on every
     * call.
     */
    public static UserDBT getInstance(Context context)
    {
        if (mUserDBT == null)
        {
            mUserDBT = new UserDBT(context);
        }
        count++;
        return mUserDBT;
    }

    /**
     * Only the release that brings the count to exactly zero closes mDB and forgets the instance.
     */
    public void release()
    {
        count--;
        if (count == 0)
        {
           mDB.close();
           mUserDBT = null;
        }
    }

    private UserDBT open() throws SQLException
    {
        mDB = mDBHelper.getWritableDatabase();
        return this;
    }


    /**
     * Deletes by the id column and returns true when a row was removed.
     */
    public boolean delete(String rowId) {
        String where = KEY_ID + "=?";
        String[] args = {rowId};
        if(!mDB.isOpen())
        {
            open();
        }

        return mDB.delete("user_info", where, args) > 0;
    }

    /**
     * Writes the eight user columns as a new row; returns false when insert returns -1 or when an
     * exception is logged.
     */
    public synchronized boolean insertUser(UserItem userItem){
       boolean ret = false;
        try
        {
            if(!mDB.isOpen())
            {
                open();
            }
            ContentValues cv = new ContentValues();
            cv.put(KEY_UID, userItem.getUid());
            cv.put(KEY_GROUP_ID, userItem.getGroupId());
            cv.put(KEY_GROUP_NAME, userItem.getGroupName());
            cv.put(KEY_ROLE_ID, userItem.getRoleId());
            cv.put(KEY_ROLE_NAME, userItem.getRoleName());
            cv.put(KEY_GAME_TYPE,userItem.getGameType());
            cv.put(KEY_GAME_ZOON_ID,userItem.getZoonId());
            cv.put(KEY_GAME_LOGO,userItem.getGameLogo());

            // This local count shadows the static counter and holds the new row id; insert closes
            // mDB afterwards.
            long count = insert(cv);
            if (count == -1) {
                GiantLog.e(TAG, "Error from insert user Data:" + count);
            } else {
                GiantLog.d(TAG, "insert user data successful! ");
                ret = true;
            }

        }catch (Exception e)
        {
            GiantLog.e(TAG,"Error insert from user  data:" + e.toString());
        }

        return ret;
    }

    /**
     * Upsert keyed on uid plus group_id: matching rows get all eight values, and with no match the
     * same values are inserted.
     */
    public synchronized void updateUser(UserItem userItem){
        ContentValues values = new ContentValues();

        values.put(KEY_UID, userItem.getUid());
        values.put(KEY_GROUP_ID, userItem.getGroupId());
        values.put(KEY_GROUP_NAME, userItem.getGroupName());
        values.put(KEY_ROLE_ID, userItem.getRoleId());
        values.put(KEY_ROLE_NAME, userItem.getRoleName());
        values.put(KEY_GAME_TYPE,userItem.getGameType());
        values.put(KEY_GAME_ZOON_ID,userItem.getZoonId());
        values.put(KEY_GAME_LOGO,userItem.getGameLogo());

        try
        {
            if(!mDB.isOpen())
            {
                open();
            }
            int result = mDB.update("user_info", values, KEY_UID + "=? AND " + KEY_GROUP_ID + "=?",
                    new  String[]{userItem.getUid(), userItem.getGroupId()});
            if(0 ==result)
            {
                insert(values);
            }else
            {
                GiantLog.d(TAG,"update message data success!");
            }
        }catch (Exception e)
        {
            // Failures are logged with this frame's location, and nothing is returned to the
            // caller.
            GiantLog.e(TAG,new Throwable().getStackTrace()[0].toString() + " Exception ",e);
        }
    }

    /*
    * 清空用户表数据
    */
    public synchronized int clearData(){
        if(!mDB.isOpen())
        {
            open();
        }
        int  row = mDB.delete("user_info", null, null);
        GiantLog.d(TAG,"affect +" + row +" row data， delete table =user_info successfully!");
        return  row;
    }

    /**
     * Returns every group row for a uid as GfriendMsgVO, with group_name as the title; an unknown
     * uid gives an empty list, never null.
     */
    public synchronized  List<GfriendMsgVO> queryUserByUid(String uid){
        List<GfriendMsgVO> itemList = new ArrayList<GfriendMsgVO>();
        Cursor dbCursor;
        if(!mDB.isOpen())
        {
            open();
        }
        // When DBHelper reports user_info missing, its onCreate runs on the open connection so the
        // query below has a table to read.
        if(!mDBHelper.isTableExits("user_info")){
            mDBHelper.onCreate(mDB);
        }
        dbCursor = mDB.query("user_info", null, KEY_UID +"=?", new String[]{uid}, null, null, null);
        if(dbCursor != null){
            while (dbCursor.moveToNext()){
                String groud_id = dbCursor.getString(dbCursor.getColumnIndex(KEY_GROUP_ID));
                String group_name = dbCursor.getString(dbCursor.getColumnIndex(KEY_GROUP_NAME));
                String role_id = dbCursor.getString(dbCursor.getColumnIndex(KEY_ROLE_ID));
                String role_name = dbCursor.getString(dbCursor.getColumnIndex(KEY_ROLE_NAME));
                String game_type = dbCursor.getString(dbCursor.getColumnIndex(KEY_GAME_TYPE));
                String zoon_id = dbCursor.getString(dbCursor.getColumnIndex(KEY_GAME_ZOON_ID));

                GfriendMsgVO gfriendMsgVO =  new GfriendMsgVO();
                gfriendMsgVO.setGroupId(groud_id);
                gfriendMsgVO.setTitle(group_name);
                gfriendMsgVO.setRoleId(role_id);
                gfriendMsgVO.setRoleName(role_name);
                gfriendMsgVO.setGameType(game_type);
                gfriendMsgVO.setZoneId(zoon_id);
                itemList.add(gfriendMsgVO);
            }
            dbCursor.close();
        }
        return  itemList;
    }



    /**
     * Adds one row and closes mDB right after; it expects mDB to be open on entry and returns the
     * row id or -1.
     */
    public long insert(ContentValues initialValue) {
        long ret = mDB.insert("user_info", null, initialValue);
        mDB.close();
        return ret;
    }

    /**
     * Reads all of user_info through getList and closes the cursor afterwards.
     */
    public synchronized List<Map<String, Object>> query() {
        if(!mDB.isOpen())
        {
            open();
        }
        Cursor result = mDB.query("user_info", null, null, null, null, null, null);
        List<Map<String, Object>> list = getList(result);
        result.close();
        return list;
    }

    /**
     * Maps six columns per row as strings; id, uid and game_logo are not included, and an empty
     * cursor gives an empty list.
     */
    private List<Map<String, Object>> getList(Cursor result) {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        if (result.moveToNext()) {
            do {
                Map<String, Object> map = new HashMap<String, Object>();

                String groud_id = result.getString(result.getColumnIndex(KEY_GROUP_ID));
                String group_name = result.getString(result.getColumnIndex(KEY_GROUP_NAME));
                String role_id = result.getString(result.getColumnIndex(KEY_ROLE_ID));
                String role_name = result.getString(result.getColumnIndex(KEY_ROLE_NAME));
                String game_type = result.getString(result.getColumnIndex(KEY_GAME_TYPE));
                String zoon_id = result.getString(result.getColumnIndex(KEY_GAME_ZOON_ID));
                map.put(KEY_GROUP_ID, groud_id);
                map.put(KEY_GROUP_NAME, group_name);
                map.put(KEY_ROLE_ID, role_id);
                map.put(KEY_ROLE_NAME, role_name);
                map.put(KEY_GAME_TYPE, game_type);
                map.put(KEY_GAME_ZOON_ID, zoon_id);

                list.add(map);
            } while (result.moveToNext());

        }

        return list;
    }

}
