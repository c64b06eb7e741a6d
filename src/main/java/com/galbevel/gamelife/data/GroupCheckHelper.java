/*
 * Static helpers over GroupDBT for the signed-in user's friend groups. checkUserHasGroup reports
 * whether the stored uid has any group rows, and checkIfGroupChanged applies a server-reported
 * group rename or id change to the stored group.
 */
package com.galbevel.gamelife.data;

import android.content.Context;

import com.galbevel.gamelife.db.GroupDBT;
import com.galbevel.gamelife.model.GfriendMsgVO;
import com.galbevel.gamelife.model.GroupEntity;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;

import java.util.List;

import org.json.JSONObject;

/**
 * check if group changed
 */
public class GroupCheckHelper {

    /**
     * check if has group
     */
    public static boolean checkUserHasGroup(Context context) {
        boolean hasGroup = false;
        GroupDBT groupDBT = GroupDBT.getInstance(context);
        int size = 0;
        List<GfriendMsgVO> list = null;
        try {
            String uid = SharePersistent.getInstance().get(
                    context, "uid");
            // Any failure here, including a null list, is printed and leaves size at 0, so the
            // method then answers false.
            list = groupDBT.queryGroupList(context, uid);
            size = list.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (size != 0) {
            hasGroup = true;
        } else {
            hasGroup = false;
        }
        return hasGroup;
    }

    /**
     * check if group name or id changed
     */
    public static boolean checkIfGroupChanged(
            Context context, JSONObject jsonObject, String uid,
            String oldGroupId, String gameType, String zoneId) throws Exception {
        boolean isChanged = false;
        GiantLog.d("123", "jsonObject data" + jsonObject.toString());
        String dataObject = jsonObject.getString("dataObject");
        // A dataObject of exactly "[]" means nothing changed, and the method returns false.
        if (dataObject.equals("[]")) {
        } else {
            JSONObject dataJsonObject = new JSONObject(dataObject);
            GiantLog.d("123", "jsonObject" + dataJsonObject.toString());
            if (dataJsonObject.toString().equals("[]")) {
            } else {
                // Only a present, non-null new_group_name marks a change; new_group_id must then
                // also exist, or getString throws and the exception reaches the caller.
                if (!dataJsonObject.isNull("new_group_name")) {
                    String newGroupName = dataJsonObject.getString("new_group_name");
                    String newGroupId = dataJsonObject.getString("new_group_id");
                    GroupDBT groupDBT = GroupDBT.getInstance(context);
                    // The row is looked up by its old id and written back under that old id with
                    // the new id and name, so later lookups must use newGroupId.
                    GroupEntity groupEntity = groupDBT.queryGroup(uid, oldGroupId, gameType, zoneId);
                    groupEntity.setGroupId(newGroupId);
                    groupEntity.setGroupName(newGroupName);
                    groupDBT.updateGroupByOldId(groupEntity, uid, oldGroupId, gameType, zoneId);
                    groupDBT.release();
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }

}
