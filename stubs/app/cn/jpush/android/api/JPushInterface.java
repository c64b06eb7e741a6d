/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (the vendor jar is not available here).
 * It pushes nothing: it keeps what the app gave it in static fields that tests can read through the getters.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    private static boolean sDebugMode;
    private static boolean sInitialized;
    private static String sAlias;
    private static Set<String> sTags;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context) {
        sInitialized = true;
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        sAlias = alias;
        sTags = tags;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static String getAlias() {
        return sAlias;
    }

    public static Set<String> getTags() {
        return sTags;
    }
}
