/*
 * Describes a group the current user has joined, as every accessor here plainly gets or sets one
 * field. It holds the user id, the group's name and logo, and the game, zone and role used in it.
 * It also holds a summary of the last message and the total of unread messages. Game type and
 * last-message type are ints while ids and times are Strings. The zone accessors are getZoonId and
 * setZoonId, and callers must use those names.
 */
package com.galbevel.gamelife.model;

/**
 * 用户加入的群
 */
public class GroupEntity {

    private String mUid;
    private String mGroupId;
    private String mGroupName;
    private String mGroupLogo;
    private int mGameType;
    private String mZoonId;
    private String mRoleId;
    private String mRoleName;
    private String mLastMsgId;
    private String mLastMsgContent;
    /**
     * Time of the last message kept as a String, exactly as supplied.
     */
    private String mLastMsgTime;
    /**
     * Int code for the last message's type, 0 until set.
     */
    private int mLastMsgType;
    /**
     * Unread total; setTotalUnreadMessage replaces the value rather than adding to it, so any
     * summing is done by callers.
     */
    private int mTotalUnreadMessage;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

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

    public String getGroupLogo() {
        return mGroupLogo;
    }

    public void setGroupLogo(String groupLogo) {
        mGroupLogo = groupLogo;
    }

    public int getGameType() {
        return mGameType;
    }

    public void setGameType(int gameType) {
        mGameType = gameType;
    }

    public String getZoonId() {
        return mZoonId;
    }

    public void setZoonId(String zoonId) {
        mZoonId = zoonId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public String getLastMsgId() {
        return mLastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        mLastMsgId = lastMsgId;
    }

    public String getLastMsgContent() {
        return mLastMsgContent;
    }

    public void setLastMsgContent(String lastMsgContent) {
        mLastMsgContent = lastMsgContent;
    }

    public String getLastMsgTime() {
        return mLastMsgTime;
    }

    public void setLastMsgTime(String lastMsgTime) {
        mLastMsgTime = lastMsgTime;
    }

    public int getLastMsgType() {
        return mLastMsgType;
    }

    public void setLastMsgType(int lastMsgType) {
        mLastMsgType = lastMsgType;
    }

    public int getTotalUnreadMessage() {
        return mTotalUnreadMessage;
    }

    public void setTotalUnreadMessage(int totalUnreadMessage) {
        mTotalUnreadMessage = totalUnreadMessage;
    }
}
