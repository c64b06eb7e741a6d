/*
 * Static string check: null and zero length count as empty, while blank characters do not.
 */
package com.galbevel.gamelife.util;

public class StringUtils {

    /**
     * null或""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
