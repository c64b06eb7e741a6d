/*
 * Saves and reads string, boolean and int settings by key in one SharedPreferences file. Access
 * goes through a lazily created singleton that holds no Context; each call opens the file from the
 * Context it is given. The getters fall back to false or 0 when a key was never set, unless a
 * default is passed.
 */
package com.galbevel.gamelife.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置，都存在同一个SharedPreferences文件里
 */
public class SharePersistent {

    private static final String PREFERENCE_NAME = "gamelife";

    private static SharePersistent mInstance = null;

    private SharePersistent() {
    }

    public static synchronized SharePersistent getInstance() {
        if (mInstance == null) {
            mInstance = new SharePersistent();
        }
        return mInstance;
    }

    private SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public void put(Context context, String key, String value) {
        // commit() writes synchronously on the calling thread, so the write has finished when put
        // returns.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public void put(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public void put(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * 没有设置过时返回""
     */
    public String get(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }
}
