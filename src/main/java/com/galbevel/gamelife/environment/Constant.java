/*
 * Collects the app's shared literals into nested groups: network-state markers, task ids, game
 * types, extra keys, message codes, a result code, map keys, JSON field names and user types. The
 * groups hold only constants, so they have no state or behavior, and each member is read as
 * Constant.Group.NAME without an instance. The groups declared without static are inner classes,
 * which older Java releases limit to static fields that are compile-time constants, so any field
 * added to them needs a constant initializer. MAP and JSON are static nested classes and have no
 * such limit.
 */
package com.galbevel.gamelife.environment;

/**
 * 常量定义
 * 
 */
public class Constant {
    /**
     * Two distinct marker strings; the not-connected and not-available states must keep different
     * values to be told apart.
     */
    public final static String NET_NOT_CONNECTED = "net_not_connected";
    public final static String NET_NOT_AVAIABLE = "net_not_avaiable";
    /**
     * The province key's literal is provice, and a lookup matches only that exact text, so go
     * through the constant rather than a typed string.
     */
    public static final String KEY_PROVINCE = "provice";
    public static final String KEY_LOCATION_CODE = "location_code";

    /**
     * Consecutive int ids 1 to 3, one per task kind; a new task needs a value not already used
     * here.
     */
    public class TaskId {
        public final static int SET_USER_INFO = 1;
        public final static int LAUCH_APP = 2;
        public final static int SEND_MESSAGE = 3;
    }

    /**
     * The game type values are not consecutive (1, 17, 35), so code should compare against these
     * constants rather than use them as array indices or loop bounds.
     */
    public class GameType {
        public final static int ZT_GAME = 1;
        public final static int ZT2_GAME = 17;
        public final static int XX_GAME = 35;
    }

    /**
     * Key strings for extras; a put and the matching get compare the value, not the constant name,
     * so both sides must use the same constant.
     */
    public class Extra {
        public static final String EXTRA_UID = "uid";
        public static final String EXTRA_UDID = "udid";
        public static final String EXTRA_MSG_CONTENT = "msg_content";
        public static final String EXTRA_LAST_MSG_ID = "last_msg_id";
        public static final String EXTRA_LAST_MSG_TIME = "last_msg_time";
        public static final String EXTRA_INNER_TOKEN = "inner_token";
        /**
         * This key is current_index, while EXTRA_PARAE_CURRENT_TAB_INDEX below is curent_index, so
         * they are separate keys and a value put under one is not found under the other.
         */
        public static final String EXTRA_CURRENT_INDEX = "current_index";
        public static final String EXTRA_IS_USER_GUIDE = "extra_is_user_guide";
        public static final String EXTRA_EDIT_SIGNATURE = "edit_signature";
        public static final String EXTRA_TITLE = "extra_title";
        public static final String EXTRA_URL = "extra_url";
        public static final String EXTRA_ROLE_ID = "extra_role_id";
        public static final String EXTRA_ROLE_NAME = "extra_role_name";
        public static final String EXTRA_ZONE_ID = "extra_zone_id";
        public static final String EXTRA_GAME_TYPE = "extra_game_type";
        public static final String EXTRA_GROUP_ID = "extra_group_id";
        public static final String EXTRA_PARAE_CURRENT_TAB_INDEX = "curent_index";
        public static final String EXTRA_CLEAR_UNREAD_MESSAGE = "clear_unread_message";
        public static final String EXTRA_PARAE_SEX = "sex_value";
        public static final String EXTRA_PARAE_NICK_NAME = "nick_name";
        public static final String EXTRA_ADV_URL = "adv_url";
        public static final String EXTRA_GROUP_NAME = "extra_group_name";

    }

    /**
     * Int message codes; the values run 1 through 30 with no gaps or repeats, so a new code should
     * take an unused value, or a switch over these constants would get duplicate case labels.
     */
    public class Message {
        public final static int MESSAGE_DEFAULT_CODE = 1;
        public final static int MESSAGE_GUIDE_FINISHED = 2;
        public final static int MESSAGE_CHECK_UPDATE_FINISHED = 3;
        public static final int MESSAGE_LOAD_SUCCESS_CODE = 4;
        public final static int MESSAGE_GET_APP_LIST_SUCCESS = 5;
        public final static int MESSAGE_RESULT_SUCCESS = 6;
        public final static int MESSAGE_GET_UDID_SUCCESS = 7;
        public final static int MESSAGE_GET_GAME_LIST_SUCCESS = 8;
        public final static int MESSAGE_GET_GAME_ZOON_SUCCESS = 9;
        public final static int MESSAGE_ADD_GROUP_SUCCESS = 10;
        public final static int MESSAGE_GET_GROUP_MEMBER_SUCCESS = 11;
        public final static int MESSAGE_GET_LATEST_MSG_LIST = 12;
        public final static int MESSAGE_GET_UNREAD_MESSAGE_SUCCESSS = 13;
        public final static int MESSAGE_SEND_MSG_SUCCESS = 14;
        public final static int MESSAGE_SEND_MSG_FAILURE = 15;
        public final static int MESSAGE_UPLOAD_FAILURE = 16;
        public final static int MESSAGE_SET_NAME_SUCCESS = 17;
        public final static int MESSAGE_SETT_SEX_NAMESUCCESS = 18;
        public final static int MESSAGE_LOGIN_CHECK_SUCCESS = 19;
        public final static int MESSAGE_GET_USER_INFO_SUCCCESS = 20;
        public final static int MESSAGE_GET_TASK_INFO_SUCCCESS = 21;
        public final static int MESSAGE_HSA_NO_NEW_DATA = 22;
        public final static int MESSAGE_GET_OTHER_GROUP_SUCCESS = 23;
        public final static int MESSAGE_NO_USER_GROUP = 24;
        public final static int MESSAGE_QUIT_GROUP_SUCCESS = 25;
        public final static int MESSAGE_GET_ADV_LOGO_SUCCESS = 26;
        public final static int MESSAGE_SWITCH_SUCCESS = 27;
        public static final int MESSAGE_UPLOAD_SUCCESS = 28;
        public static final int MESSAGE_LOGIN_CHECK_FAILUR = 29;
        public static final int MESSAGE_LAUCH_APP_SUCCESS = 30;
        /**
         * The only negative message code, set far below the 1 to 30 range so it cannot collide
         * with codes added above that range.
         */
        public final static int MESSAGE_CONNECT_CONNECT_FAILUR = -1001;
    }

    /**
     * Kept apart from Message; its negative value lies outside both the 1 to 30 range and -1001,
     * so it cannot be mistaken for a message code.
     */
    public class Code {
        public final static int CODE_HSA_FINISHED_TASK = -10015;
    }

    /**
     * Keys for maps of row data; declared static, unlike the int groups above, so it may hold any
     * kind of static field.
     */
    public static class MAP {
        public final static String MAP_ACCOUNT = "account";
        public final static String MAP_TOKENRING = "tokenring";
        public final static String MAP_UID = "uid";
        /**
         * MAP_UID and MAP_ID are distinct keys, uid and id; Extra.EXTRA_UID also equals uid but is
         * a separate constant.
         */
        public final static String MAP_ID = "id";
        public final static String MAP_PHONE_NUMBER = "phone_number";
        public final static String MAP_BIND_PHONE_NUMBER = "bind_phone_number";
        public final static String MAP_IS_PWD_SWITCH = "is_pwd_switch";
        public final static String MAP_KEY_BIND_TYPE = "bind_type";
        public final static String MAP_KEY_STATE = "state";
        public final static String MAP_KEY_COORODINATE = "coordinate";
        public final static String MAP_CANCEL_SUCCESS = "isCancelSuccess";
        public final static String MAP_IS_BIND_PHONE = "isBindPhone";
        public final static String MAP_KEY_HAS_ID_CARD = "has_id_card";
        public final static String MAP_IS_DEFAULT_ACCOUNT = "is_default_account";

        /**
         * Order and payment keys; each value is its constant name in lower case without the MAP_
         * prefix.
         */
        public final static String MAP_ORDER_NUMBER = "order_number";
        public final static String MAP_PAY_WAY = "pay_way";
        public final static String MAP_PAY_AMOUNT = "pay_amount";
        public final static String MAP_PAY_POINTS = "pay_points";
        public final static String MAP_ORDER_TIME = "order_time";
        public final static String MAP_ORDER_STATUS = "order_status";
        public final static String MAP_ORDER_SUCCESS_TIME = "order_success_time";
        public final static String MAP_INTEGRATION_STATUS = "integration_status";
        public final static String MAP_GAME_NAME = "game_name";

        /**
         * Point and transaction keys follow the same rule, so each literal can be read straight
         * off the constant name.
         */
        public final static String MAP_INTEGRATION = "integration";
        public final static String MAP_LEFT_POINTS = "left_points";
        public final static String MAP_CONSUME_POINTS = "consume_points";
        public final static String MAP_TRANSANCTION_TYPE = "transanction_type";

        public final static String MAP_TRANSANCTION_TIME = "transanction_time";
        public final static String MAP_TRANSANCTION_IP = "transanction_ip";

        public final static String MAP_GAME_ID = "game_id";
        /**
         * The map key is zoon_id, while JSON.ZOON_ID is zone_id, so a value moved from a JSON zone
         * object into a map must switch from one key to the other.
         */
        public final static String MAP_ZOON_ID = "zoon_id";
        public final static String MAP_SEQUENCE = "sequence";
        public final static String MAP_ZOON_NAME = "zoon_name";
        public final static String MAP_ZOON_LIST = "zoon_list";

        // message info
        public final static String MAP_MESSAGE_SENDER = "sender";
        public final static String MAP_MESSAGE_CONTENT = "content";
        public final static String MAP_MESSAGE_TIME = "time";
        public final static String MAP_MESSAGE_ID = "msg_id";
        public final static String MAP_MESSAGE_KEY_VALUE = "key_value";
        public final static String MAP_MESSAGE_REPLY_ID = "reply_id";
        /**
         * MAP_MESSAGE_TYPE and MAP_TYPE below both hold type, so they name the same map entry, and
         * writing through one overwrites a value set through the other.
         */
        public final static String MAP_MESSAGE_TYPE = "type";
        public final static String MAP_MESSAGE_IS_READ = "isRead";
        public final static String MAP_MESSAGE_FORUID = "forUid";
        public final static String MAP_MESSAGE_URL = "url";
        public final static String MAP_NICK_NAME = "nickName";
        public final static String MAP_PHOTO = "photo";
        public final static String MAP_SENDER_ID = "sender_id";
        /**
         * MAP_STATUS is status but MAP_STAT below is stat, so they are two different entries in
         * the same map.
         */
        public final static String MAP_STATUS = "status";
        public final static String MAP_TYPE = "type";
        public final static String MAP_APP_TITLE = "app_title";
        public final static String MAP_APP_URL = "app_url";
        public final static String MAP_APP_INFO = "app_info";
        public final static String MAP_APP_ICO_URL = "app_icon_url";
        public final static String MAP_STAT = "stat";
    }

    /**
     * Field names for JSON objects; JSON keys are case sensitive, so each literal must match the
     * field's exact case.
     */
    public static class JSON {
        public final static String UID = "uid";
        public final static String NICK_NAME = "nickname";
        public final static String ADDRESS = "address";
        public final static String MONEY = "money";
        /**
         * OPERATE_TYPE holds TYPE in upper case, and JSON.TYPE further down holds type, so they
         * name different fields.
         */
        public final static String OPERATE_TYPE = "TYPE";
        public final static String IP = "IPADR";
        public final static String OPER_TIME = "OPERTIME";
        public final static String LEFT_POINTS = "THISPOINT";
        public final static String CONSUME_POINTS = "CONSUMEPOINT";
        public final static String FILL_POINT = "FILLPOINT";
        public final static String TID = "TID";
        public final static String PASSWD = "passwd";
        public final static String ID = "id";
        public final static String INITIAL_PWD = "initpwd";
        public final static String REC_TIME = "rectime";
        public final static String PASSPOD_CHECK = "passpod_check";
        public final static String IDCARD = "idcard";
        public final static String REAL_NAME = "tname";
        public final static String PHONE_NUMBER = "phonenum";
        public final static String MOBILE_PHONE = "mphone";
        /**
         * STATUS and STAT further down both hold stat, so either constant reads the same field.
         */
        public final static String STATUS = "stat";
        public final static String CREATE_TIME = "creatime";
        public final static String RSA_KEY = "rsakey";
        public final static String SEX = "sex";
        public final static String PHOTO = "photo";
        public final static String SIGNATURE = "signature";
        public final static String DEFAULT = "default";
        public final static String MSG_CONTENT = "msg_content";
        /**
         * ERROR_CODE and ERROR_INFO pair a code with its text; ERROR_INFO and STRINFO both hold
         * strInfo and can be used interchangeably.
         */
        public final static String ERROR_CODE = "error_code";
        public final static String ERROR_INFO = "strInfo";
        public final static String QUERY = "query";
        public final static String COORDINATE = "coordinate";
        public final static String IS_BIND = "isbind";
        public final static String IS_BIND_PHONE = "isbindPhone";
        public final static String BIND_TYPE = "bindtype";
        public final static String BIND_UID = "binduid";
        public final static String HAS_IDCARD = "hasIdCard";
        public final static String BIND_SET = "bindset";
        public final static String ACCOUNT = "account";
        public final static String STAT = "stat";
        public final static String LEVEL = "level";
        public final static String TASK_EXPERIENCE = "task_experience";
        public final static String NEXT_LEVEL_GAP = "next_level_gap";
        public final static String BONUS = "bonus";
        /**
         * The literal is bonustat, written as a single word, so it must be matched exactly as
         * written.
         */
        public final static String BONUS_STATE = "bonustat";

        public final static String TASK_ID = "task_id";
        public final static String TASK_NAME = "task_name";
        public final static String TASK_STATUS = "task_status";

        public final static String POINT = "point";

        public final static String GROUP_ID = "group_id";
        public final static String GROUP_NAME = "group_name";
        public final static String GROUP_NICK_NAME = "group_nickname";
        public final static String MEMBERS = "members";
        public final static String ONLINE_STATUS = "online_status";
        public final static String LAST_MSG_CONTENT = "last_msg_content";
        public final static String LAST_MSG_TIME = "last_msg_time";
        public final static String LAST_MSG_ID = "last_msg_id";

        public final static String FLAG = "flag";
        public final static String SEQUENCE = "sequence";

        // game info
        public final static String GAME_LOGO = "game_logo";
        public final static String GAME_NAME = "game_name";

        public final static String TYPE = "type";

        public final static String NAME = "name";
        public final static String ZOON_NAME = "zone_name";
        /**
         * zone_id and char_id equal HttpParames.ZONE_ID and HttpParames.ROLE_ID, so the same text
         * serves as a request parameter and as a response field.
         */
        public final static String ZOON_ID = "zone_id";
        public final static String ROLE_ID = "char_id";
        public final static String ROLE_NAME = "char_name";
        public final static String GAME_TYPE = "game_type";
        public final static String FROM = "from";
        public final static String TO = "to";

        public final static String DATA_OBJECT = "dataObject";
        public final static String MSG = "msg";

        public final static String APP_NAME = "appname";
        /**
         * APP_ADDRESS and APP_INFO hold address_android and slogan, whose text differs from the
         * constant names; MAP_APP_URL and MAP_APP_INFO hold app_url and app_info on the map side.
         */
        public final static String APP_ADDRESS = "address_android";
        public final static String APP_INFO = "slogan";
        public final static String APP_ICO = "icon";
        public final static String UDID = "udid";
        public final static String NOTIFICATION_STATUS = "status";

        public final static String ORDER_ID = "ordid";
        public final static String ORDER_IP = "ip";

        public final static String INNER_TOKEN = "inner_token";
        public final static String TOKEN_RING = "tokenring";
        public final static String CODE = "code";
        public final static String REPLY = "reply";
        public final static String LOCATION = "location";
        public final static String STATE = "state";
        public final static String CROP = "crop";
        public final static String UNIFY_TOKENRING = "unify_tokenring";
        public final static String ADV_URL = "ad_url";
        public final static String FORUID = "foruid";
        public final static String SOURCE_GROUP = "source_group";
        public final static String STRINFO = "strInfo";
        public final static String MSG_ID = "msg_id";
        public final static String MSG_TYPE = "msg_type";
        public final static String MSG_TIME = "msg_time";

        public final static String NEW_GROUP_ID = "new_group_id";
        public final static String NEW_GROUP_NAME = "new_group_name";
    }

    /**
     * Consecutive ids 1 to 3, one per user type; a new type needs a value not already used here.
     */
    public class UserType {
        public final static int GAMM = 1;
        public final static int SINA = 2;
        public final static int TECENT = 3;
    }
}
