/*
 * One row of a group member list as shown on screen: user id, title and content text, picture url,
 * sex, level, status and bind flag. Status and bind are int codes that read 0 until set, and sex
 * is kept as a String. The setters store values as given without checking them.
 */
package com.galbevel.gamelife.model;

/**
 * 群成员列表的一项
 */
public class GroupMemberVO {

    private String mUid;
    private String mTitle;
    private String mContent;
    private String mPicUrl;
    private String mSex;
    private int mLevel;
    private int mStatus;
    private int mBind;

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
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

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        mSex = sex;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getBind() {
        return mBind;
    }

    public void setBind(int bind) {
        mBind = bind;
    }
}
