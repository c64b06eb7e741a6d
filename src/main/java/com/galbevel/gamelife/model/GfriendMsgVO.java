/*
 * Represents one row of the friend or group list. It records which group, game, zone and role the
 * row belongs to, and the title, preview content, date and picture to show. It also keeps the
 * unread count and the id and time of the latest message. Every identifier, including game type,
 * is kept as a String, unlike the int game type in GameEntity and GroupEntity, so matching across
 * these classes needs a conversion.
 */
package com.galbevel.gamelife.model;

/**
 * G友列表（群列表）的一项
 */
public class GfriendMsgVO {

    private String mGroupId;
    private String mGameType;
    private String mZoneId;
    private String mRoleId;
    private String mRoleName;
    private String mTitle;
    private String mContent;
    private String mDate;
    private String mPicUrl;
    /**
     * Unread count, 0 until set; nothing here keeps it non-negative.
     */
    private int mNewMsgSize;
    /**
     * Latest message id and time are Strings, so comparing them directly compares text, not
     * numbers or instants.
     */
    private String mLastMsgId;
    private String mLastMsgTime;

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getGameType() {
        return mGameType;
    }

    public void setGameType(String gameType) {
        mGameType = gameType;
    }

    public String getZoneId() {
        return mZoneId;
    }

    public void setZoneId(String zoneId) {
        mZoneId = zoneId;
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

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public int getNewMsgSize() {
        return mNewMsgSize;
    }

    public void setNewMsgSize(int newMsgSize) {
        mNewMsgSize = newMsgSize;
    }

    public String getLastMsgId() {
        return mLastMsgId;
    }

    public void setLastMsgId(String lastMsgId) {
        mLastMsgId = lastMsgId;
    }

    public String getLastMsgTime() {
        return mLastMsgTime;
    }

    public void setLastMsgTime(String lastMsgTime) {
        mLastMsgTime = lastMsgTime;
    }
}
