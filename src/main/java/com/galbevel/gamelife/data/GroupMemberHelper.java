/*
 * Fetches one group's member list from the server and mirrors it into the local GroupMemberDBT
 * table, reporting the outcome to a UI Handler. Credentials come from SharePersistent and are
 * joined with the role and group arguments into a GET URL through the static HttpParames helper.
 * The response is handled in the AsyncHttpRunner callback. A non-zero code passes the server's
 * strInfo text to the handler; code 0 first lets GroupCheckHelper apply any group rename and, only
 * if none happened, inserts or updates each returned member. Both code-0 paths end with
 * MESSAGE_GET_GROUP_MEMBER_SUCCESS, while parse, database and network errors send
 * MESSAGE_CONNECT_CONNECT_FAILUR.
 */
package com.galbevel.gamelife.data;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galbevel.gamelife.db.GroupMemberDBT;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.model.GroupMemberEntity;
import com.galbevel.gamelife.net.AsyncHttpRunner;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * friendly group member helper
 */

public class GroupMemberHelper {


    private static final String TAG = "GroupMemberHelper";

    /**
     * get group members
     */
    public static void getGroupMember(final Context contxt, final String gameType, final String zoneId, final String gropuId,
                                      final String roleId, final String roleName, final Handler mUiHandler) {
        String baseUrl = "http://api.sample.example/game/group/getGroupMember";
        String udid = SharePersistent.getInstance().get(contxt, "udid");
        String uid = SharePersistent.getInstance().get(contxt, "uid");
        String innerToken = SharePersistent.getInstance().get(contxt, "inner_token");
        GiantLog.d(TAG, "udid:" + udid + "uid:" + uid);
        // Parameters are held through static HttpParames calls, so they are cleared first, and all
        // of them must be added before generateHttpGetUrl builds the URL.
        HttpParames.clearParameter();
        HttpParames.addParameter("udid", udid);
        HttpParames.addParameter("uid", uid);
        HttpParames.addParameter("inner_token", innerToken);
        HttpParames.addParameter("game_type", gameType);
        HttpParames.addParameter("zone_id", zoneId);
        HttpParames.addParameter("char_id", roleId);
        HttpParames.addParameter("char_name", roleName);
        HttpParames.addParameter("group_id", gropuId);
        String url = HttpParames.generateHttpGetUrl(baseUrl);
        GiantLog.d(TAG, "response after get member list url" + baseUrl);
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(contxt, url);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
            @Override
            public void textLoaded(String result) {
                GiantLog.d(TAG, "response after get member list" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // An obtained message has what 0, so the error branch reaches the handler as
                    // what 0 carrying the strInfo string.
                    Message message = mUiHandler.obtainMessage();
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        message.obj = jsonObject.getString("strInfo");
                        message.sendToTarget();
                    } else {
                        boolean isChange = GroupCheckHelper.checkIfGroupChanged(contxt, jsonObject, uid, gropuId, gameType, zoneId);
                        // When GroupCheckHelper has rewritten the group, the member list is
                        // skipped and success is still sent.
                        if (!isChange) {
                            // A dataObject that is not a JSON object, such as the "[]" accepted by
                            // checkIfGroupChanged, makes this throw, and the catch below reports a
                            // connection failure.
                            JSONArray jsonArray = jsonObject.getJSONObject("dataObject").getJSONArray("members");
                            String userType = SharePersistent.getInstance().get(contxt, "user_type");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                                // Inside the loop uid, roleName and roleId are the member's own
                                // values, shadowing the enclosing method's uid local and role
                                // parameters.
                                String uid = jsonObjectItem.getString("uid");
                                String nickName = jsonObjectItem.getString("nickname");
                                String photo = jsonObjectItem.getString("photo");
                                String roleName = jsonObjectItem.getString("char_name");
                                String roleId = jsonObjectItem.getString("char_id");
                                int onLine = jsonObjectItem.getInt("online_status");
                                int isBind = jsonObjectItem.getInt("isbind");
                                String sex = jsonObjectItem.getString("sex");
                                GroupMemberEntity groupMemberEntity = new GroupMemberEntity();
                                groupMemberEntity.setRole_id(roleId);
                                groupMemberEntity.setRole_name(roleName);
                                groupMemberEntity.setGroupId(gropuId);
                                groupMemberEntity.setOnline_status(onLine);
                                groupMemberEntity.setNickname(nickName);
                                groupMemberEntity.setPhoto(photo);
                                groupMemberEntity.setUid(uid);
                                groupMemberEntity.setGameType(gameType);
                                groupMemberEntity.setZoonId(zoneId);
                                groupMemberEntity.setSex(sex);
                                groupMemberEntity.setBind(isBind);
                                groupMemberEntity.setUserType(userType);
                                GroupMemberDBT groupMemberDBT = GroupMemberDBT.getInstance(contxt);
                                // Upsert keyed by member uid, group id, game type and zone: with
                                // no existing row the member is inserted, otherwise the row is
                                // updated; the DB helper is fetched and released for each member.
                                if (groupMemberDBT.queryGroupMemberByUid(uid, gropuId, gameType, zoneId) == null) {
                                    groupMemberDBT.insertGroupMember(groupMemberEntity);
                                } else {
                                    groupMemberDBT.updateGroupMember(groupMemberEntity);
                                }
                                groupMemberDBT.release();
                            }
                        }
                        message.what = Constant.Message.MESSAGE_GET_GROUP_MEMBER_SUCCESS;
                        message.sendToTarget();
                    }
                } catch (Exception e) {
                    // The first frame of a new Throwable is this callback, so the log names the
                    // method and line where handling failed.
                    GiantLog.e(TAG, new Throwable().getStackTrace()[0].toString() + " Exception ", e);
                    mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
                }
            }

            @Override
            public void onError(Exception e) {
                mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
            }
        });

    }
}
