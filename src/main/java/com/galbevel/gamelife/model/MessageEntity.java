/*
 * Holds the fields of one group message: sender uid and role, message id, content and time, group,
 * game type, zone, source uid, a latest-message marker and a send status. The constructor is
 * private, so getInstance is the only way to obtain an object, and it returns the same one,
 * created on first call. Because all callers share that instance, each setter overwrites whatever
 * an earlier caller stored. Code that handles several messages must copy values out before setting
 * the next one.
 */
package com.galbevel.gamelife.model;

/**
 * 群消息（表user_message的一行）；getInstance()给出共用的一个实例
 */
public class MessageEntity {

    private static MessageEntity mMessageEntity = null;

    private String mUid;
    private String mRoleId;
    private String mRoleName;
    private String mMsgId;
    private String mMsgContent;
    private String mMsgTime;
    private String mGroupId;
    private String mGameType;
    private String mZoneId;
    private String mSourceUid;
    private int mLatestMsg;
    private int mSendStatus;

    private MessageEntity() {
    }

    /**
     * Synchronized so that threads calling at the same moment still end up with the one instance
     * rather than each creating its own; only this creation is guarded, not the setters used
     * afterwards.
     */
    public static synchronized MessageEntity getInstance() {
        if (mMessageEntity == null) {
            mMessageEntity = new MessageEntity();
        }
        return mMessageEntity;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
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

    public String getMsgId() {
        return mMsgId;
    }

    public void setMsgId(String msgId) {
        mMsgId = msgId;
    }

    public String getMsgContent() {
        return mMsgContent;
    }

    public void setMsgContent(String msgContent) {
        mMsgContent = msgContent;
    }

    public String getMsgTime() {
        return mMsgTime;
    }

    public void setMsgTime(String msgTime) {
        mMsgTime = msgTime;
    }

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

    public String getSourceUid() {
        return mSourceUid;
    }

    public void setSourceUid(String sourceUid) {
        mSourceUid = sourceUid;
    }

    public int getLatestMsg() {
        return mLatestMsg;
    }

    public void setLatestMsg(int latestMsg) {
        mLatestMsg = latestMsg;
    }

    public int getSendStatus() {
        return mSendStatus;
    }

    public void setSendStatus(int sendStatus) {
        mSendStatus = sendStatus;
    }
}
