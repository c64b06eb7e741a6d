/*
 * Describes a group the user belongs to, together with role, game type, zone and game logo. The
 * class declares only getters, so its values cannot be changed through its own methods.
 */
package com.galbevel.gamelife.model;

/**
 * 用户所在的群及角色（表user_info的一行）
 */
public class UserItem {

    private String mUid;
    private String mGroupId;
    private String mGroupName;
    private String mRoleId;
    private String mRoleName;
    private String mGameType;
    private String mZoonId;
    private String mGameLogo;

    public String getUid() {
        return mUid;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getGroupName() {
        return mGroupName;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public String getGameType() {
        return mGameType;
    }

    public String getZoonId() {
        return mZoonId;
    }

    public String getGameLogo() {
        return mGameLogo;
    }
}
