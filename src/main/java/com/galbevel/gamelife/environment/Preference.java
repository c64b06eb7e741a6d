/*
 * Key strings under which user and app settings are saved and read back, so that writers and
 * readers share one literal per value.
 */
package com.galbevel.gamelife.environment;

/**
 * Preference
 * 
 */
public class Preference {
    public final static String PREFERENCE_UDID = "udid";
    public final static String PREFERENCE_UID = "uid";
    public final static String PREFERENCE_NICK_NAME = "nick_name";
    public final static String PREFERENCE_NICK_NAME_HAS_SET = "nick_name_has_set";
    public final static String PREFERENC_HAS_NOTIFICATION = "prefer_has_notification";
    public final static String PREFERENCE_LATEST_MSG_ID = "latest_msg_id";
    public final static String PREFERENCE_SEX = "sex";
    /**
     * Some literals differ from their constant names, such as pic_url for the photo and
     * account_name for the account. A value saved under a literal is found again only through that
     * exact text, so changing a literal leaves values saved earlier unreachable.
     */
    public final static String PREFERENCE_PHOTO = "pic_url";
    public final static String PREFERENCE_SIGNATURE = "signature";

    /**
     * These location keys differ from Constant's provice and location_code literals, so the two
     * sets never share an entry.
     */
    public final static String PREFERENCE_PROVINCE_ITEM = "provice_item";
    public final static String PREFERENCE_CITY_ITEM = "city_item";
    public final static String PREFERENCE_DISTINCT = "distinct";
    public final static String PREFERENC_LOCATION = "location";
    public final static String PREFERENCE_INNER_TOKEN = "inner_token";
    public final static String PREFERENCE_PHOTO_HAS_SET = "photo_has_set";
    public final static String PREFERENCE_ROLE_ID = "role_id";
    public final static String PREFERENCE_ROLE_NAME = "role_name";
    public final static String PREFERENCE_ACCOUNT = "account_name";
    /**
     * Flag keys whose literals, such as has_logined and has_showd_help, must be kept exactly as
     * written.
     */
    public final static String PREFERENCE_HAS_LOGINED = "has_logined";
    public final static String PREFERENCE_USER_TYPE = "user_type";
    public final static String PREFERENCE_HAS_UDID = "has_udid";
    public final static String PREFERENCE_HAS_SHOWED_HELP = "has_showd_help";
    public final static String PREFERENCE_HAS_FINISHED_SET_USER_TASK = "has_finished_set_user";
    public final static String PREFERENC_HAS_SHOWN_ADD_GFRIEND = "has_shown_add_gfriend";
    public final static String PREFERENC_ADVERTISING_URL = "advertising_url";
    public final static String PREFERENC_HAS_SHOWN_SELECT_ZONE = "has_shown_select_zone";
    public final static String PREFERENC_LEVEL_TEXT = "level_text";
    public final static String PREFERENC_UPGRADE_LEVEL_TEXT = "upgrade_level_text";

    /**
     * Keys for the nick name and new message switch states; each literal adds the word switch,
     * which the constant name lacks.
     */
    public final static String PREFERENCE_NICK_NAME_IS_CHECKED = "nick_name_switch_is_checked";
    public final static String PREFERENCE_NEW_MESSAGE_IS_CHECKED = "new_message_switch_checked";

    public final static String PREFERENC_NOT_NEED_LAUCH_APP = "no_need_lauch_app";
}
