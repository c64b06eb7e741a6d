/*
 * One entry of the group list shown on another user's profile page. It holds the group id, the
 * group name and the nickname used in that group, each a String stored and returned as given.
 */
package com.galbevel.gamelife.model;

/**
 * 他人资料页的帮会列表的一项
 */
public class GroupListVO {

    private String mGroupId;
    private String mGroupName;
    private String mGroupNickName;

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public String getGroupNickName() {
        return mGroupNickName;
    }

    public void setGroupNickName(String groupNickName) {
        mGroupNickName = groupNickName;
    }
}
