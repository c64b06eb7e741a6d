/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (the vendor jar is not available here).
 * It pushes nothing: it keeps the alias and tags the app gave it, which tests read through the getters.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    private static String sAlias;
    private static Set<String> sTags;

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        sAlias = alias;
        sTags = tags;
    }

    public static String getAlias() {
        return sAlias;
    }

    public static Set<String> getTags() {
        return sTags;
    }
}
