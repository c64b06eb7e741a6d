/*
 * Formats dates in the default locale and time zone, creating a new formatter on each call.
 */
package com.galbevel.gamelife.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 聊天列表的时间显示，格式"MM-dd HH:mm"
 */
public class TimeUtil {

    private static final String DISPLAY_FORMAT = "MM-dd HH:mm";

    public static String formatTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DISPLAY_FORMAT);
        return format.format(date);
    }

    /**
     * 服务端的msg_time是Unix时间（秒）
     */
    public static String stampToTime(String stamp) {
        // Converts seconds to milliseconds: "60" becomes 60000. A non-numeric stamp throws
        // NumberFormatException.
        long millis = Long.parseLong(stamp) * 1000L;
        return formatTime(new Date(millis));
    }
}
