/*
 * Builds query strings for HTTP GET requests from name and value pairs. addParameter(key, value)
 * appends to one static list shared by every caller, and generateHttpGetUrl(baseUrl) form-encodes
 * that list in UTF-8 and joins it to the base after a question mark. Callers must call
 * clearParameter before building the next request, or the earlier pairs stay in the URL. The map
 * overloads build a fresh list on each call and never touch the shared one. The string constants
 * are the parameter names.
 */
package com.galbevel.gamelife.environment;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * 参数定义
 * </p>
 * 
 */
public class HttpParames {
    // parames
    public static final String DEVICE_OS = "device_os";
    public static final String UDID = "udid";
    public final static String LIMIT = "limit";
    public final static String UID = "uid";
    public final static String NICK_NAME = "nickname";
    public final static String INNER_TOKEN = "inner_token";
    public final static String MSG_CONTENT = "msg_content";
    public final static String LAST_MSG_ID = "last_msg_id";
    public final static String LAST_MSG_TIME = "last_msg_time";
    public final static String GAME_TYPE = "game_type";
    public final static String GROUP_ID = "group_id";
    public final static String OPEN_UDID = "open_udid";
    public final static String OPEN_UID = "open_uid";
    public final static String OPEN_TOKEN = "open_token";
    public final static String SIGN = "sign";
    public final static String USER_TYPE = "user_type";
    public final static String EXPIED_IN = "expires_in";
    public final static String LOCATION = "location";
    public final static String SIGNATURE = "signature";
    public final static String SEX = "sex";
    public final static String PHOTO = "photo";
    public final static String APP_KEY = "app_key";
    public final static String TYPE = "type";
    public final static String TASK_ID = "task_id";
    public final static String SWITCH_ON = "switch_on";
    public final static String OTHER_UID = "other_uid";
    public final static String ZONE_ID = "zone_id";
    public final static String ROLE_ID = "char_id";
    public final static String ROLE_NAME = "char_name";
    public final static String VALIDAYE_TYPE = "validate_type";

    /**
     * Static, so every caller appends to the same list, which holds its pairs until clearParameter
     * empties it.
     */
    private static List<NameValuePair> params = new ArrayList<NameValuePair>();

    /**
     * add http parame
     * 
     * @param key
     * @param values
     */
    public static void addParameter(String key, String values) {
        // Null or empty values are dropped: addParameter(uid, 42) followed by addParameter(limit,
        // empty) leaves only uid=42 in the list.
        if (!TextUtils.isEmpty(values)) {
            params.add(new BasicNameValuePair(key, values));
        }
    }

    /**
     * Unlike the single-pair overload, this keeps entries with empty values, and the pairs follow
     * the map's iteration order.
     */
    public static List<NameValuePair> addParameter(Map<String, String> parameter) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : parameter.entrySet()) {
            parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return parameters;
    }

    /**
     * clear Parameter
     */
    public static void clearParameter() {
        params.clear();
    }

    /**
     * generate http get URL
     * 
     * @param baseUrl
     * @return
     */
    public static String generateHttpGetUrl(String baseUrl) {
        // Form encoding turns a space into +, so the value a b becomes a+b; with an empty list the
        // result is the base followed by a bare question mark.
        String param = URLEncodedUtils.format(params, "UTF-8");
        return baseUrl + "?" + param;
    }

    /**
     * generate http get URL
     * 
     * @param baseUrl
     * @param paramete
     * @return
     */
    public static String generateHttpGetUrl(String baseUrl, Map<String, String> paramete) {
        String param = URLEncodedUtils.format(addParameter(paramete), "UTF-8");
        return baseUrl + "?" + param;
    }
}
