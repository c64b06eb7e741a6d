/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent (no served version has
 * onError(Context)). It sends nothing anywhere; the calls are accepted and ignored.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onError(Context context) {
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
