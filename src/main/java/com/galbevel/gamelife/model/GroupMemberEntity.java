/*
 * Maps one group member record: user id, nickname, photo, role, online status, group, user type,
 * game type, zone, sex, level and bind flag. The role and online-status accessors use underscore
 * names such as getRole_id and setOnline_status, while the fields use camel case. Under JavaBeans
 * naming these properties are therefore role_id, role_name and online_status. Numeric status,
 * level and bind start at 0 and string fields at null.
 */
package com.galbevel.gamelife.model;

/**
 * 群成员（表group_member的一行）
 */
public class GroupMemberEntity {

    private String mUid;
    private String mNickname;
    private String mPhoto;
    private String mRoleId;
    private String mRoleName;
    /**
     * Online status as an int code; its values come from whoever sets it.
     */
    private int mOnlineStatus;
    private String mGroupId;
    private String mUserType;
    /**
     * Game type is a String here, unlike the int game type in GroupEntity and GameEntity.
     */
    private String mGameType;
    private String mZoonId;
    private String mSex;
    /**
     * Level and bind are plain ints with no range check.
     */
    private int mLevel;
    private int mBind;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public String getRole_id() {
        return mRoleId;
    }

    public void setRole_id(String roleId) {
        mRoleId = roleId;
    }

    public String getRole_name() {
        return mRoleName;
    }

    public void setRole_name(String roleName) {
        mRoleName = roleName;
    }

    public int getOnline_status() {
        return mOnlineStatus;
    }

    public void setOnline_status(int onlineStatus) {
        mOnlineStatus = onlineStatus;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId;
    }

    public String getUserType() {
        return mUserType;
    }

    public void setUserType(String userType) {
        mUserType = userType;
    }

    public String getGameType() {
        return mGameType;
    }

    public void setGameType(String gameType) {
        mGameType = gameType;
    }

    public String getZoonId() {
        return mZoonId;
    }

    public void setZoonId(String zoonId) {
        mZoonId = zoonId;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        mSex = sex;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getBind() {
        return mBind;
    }

    public void setBind(int bind) {
        mBind = bind;
    }
}
