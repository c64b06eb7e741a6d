/*
 * Holds one chat message for display: sender ids, role name, avatar, text, time and two boolean
 * flags. Every field is set and read through plain accessors with no checks, so each one stays
 * null, 0 or false until its setter runs.
 */
package com.galbevel.gamelife.model;

/**
 * 聊天界面的一条消息
 */
public class ChatMsgVO {

    private int mId;
    private String mUid;
    private String mUserName;
    private String mRoleName;
    private String mPhoto;
    private String mContent;
    private String mDate;
    /**
     * Boolean message type returned by getMsgType; what true and false mean is left to the callers
     * that set it.
     */
    private boolean mMsgType;
    private boolean mTemporaryItem;

    public void setId(int id) {
        mId = id;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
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

    public boolean getMsgType() {
        return mMsgType;
    }

    public void setMsgType(boolean msgType) {
        mMsgType = msgType;
    }

    public void setTemporaryItem(boolean temporaryItem) {
        mTemporaryItem = temporaryItem;
    }
}
