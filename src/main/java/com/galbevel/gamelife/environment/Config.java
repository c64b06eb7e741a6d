/*
 * Holds the server endpoint addresses as string constants. Most are built by appending a relative
 * path to URL_SERVER, whose trailing slash supplies the separator. The recommend list, the zone
 * list and the version descriptor use separate absolute hosts instead. Each value is a
 * compile-time constant, so other classes get it inlined, and a change here reaches them only when
 * they are recompiled as well.
 */
package com.galbevel.gamelife.environment;

/**
 * <p>
 * 包含各个服务器接口地址
 * </p>
 * 
 */
public class Config {
    // URL-start;
    public static final String URL_SERVER = "http://service.app.example/";
    /**
     * Paths appended to URL_SERVER start without a slash; adding one would put a double slash
     * after the base.
     */
    public static final String URL_LOGIN_CHECK = URL_SERVER + "common/login/check";
    public static final String URL_SEND_DEVICE_INFO = URL_SERVER + "common/init/udid";
    /**
     * Absolute rather than built on URL_SERVER, so pointing URL_SERVER elsewhere leaves this and
     * the zone list unchanged.
     */
    public static final String URL_GET_APP_LIST = "http://service.plugin.example/common/help/recommend";
    public static final String URL_GET_ZOON_LIST = "http://service.plugin.example/common/game/zone";
    public static final String URL_GET_GAME_LIST = URL_SERVER + "game/common/getGameList";
    public static final String URL_GET_USER_LATEST_MSG = URL_SERVER + "game/chat/getGroupLastedMsg";
    public static final String URL_GET_USER_GROUP = URL_SERVER + "common/account/getMyGroupInfo";
    public static final String URL_GET_GROUP_MEMBER = URL_SERVER + "game/group/getGroupMember";
    public static final String URL_GET_TASK = URL_SERVER + "common/account/getMyTask";
    public static final String URL_GET_USER_INFO = URL_SERVER + "common/account/getinfo";
    public static final String URL_FINISH_TASK = URL_SERVER + "common/account/finishMyTask";
    public static final String URL_GET_ADVERTISE_LOGO = URL_SERVER + "common/init/getAd";
    public static final String URL_GET_UNREAD_MSG = URL_SERVER + "game/chat/getUnreadMsg";
    public static final String URL_SEND_NEW_MSG = URL_SERVER + "game/chat/submitNewMsg";
    public static final String URL_EDIT_USER_INFO = URL_SERVER + "common/account/chginfo";
    public static final String URL_QUIT_GROUP = URL_SERVER + "game/group/quitGroup";
    public static final String URL_CHECK_USER_GROUP = URL_SERVER + "game/group/checkGroup";
    public static final String URL_JOIN_GROUP = URL_SERVER + "game/group/joinGroup";
    public static final String URL_MESSAGE_SWITCH = URL_SERVER + "game/group/switchPushMsg";
    public static final String URL_VALIDATE = URL_SERVER + "common/login/twice_validate";

    /**
     * Also independent of URL_SERVER; it names an XML file holding version information for the
     * Android app.
     */
    public static final String URL_VERSION_INFO = "http://download.example/gamelife/android/gamelife_android_version.xml";
    // URL end

    public static final String GAMM_PLUGIN_NAME = "gamm_v2.5.apk";
}
