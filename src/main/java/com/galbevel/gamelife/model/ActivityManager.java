/*
 * Process-wide registry of activities, so that exit() can finish all of them at once. Activities
 * add themselves, as the shown ones do in onCreate, and are held as weak keys. exit finishes each
 * one still referenced and empties the map.
 */
package com.galbevel.gamelife.model;

import android.app.Activity;

import com.galbevel.gamelife.util.GiantLog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 管理打开过的activity，退出应用时逐个finish
 */
public class ActivityManager {

    private static final String TAG = "ActivityManager";

    private static ActivityManager mInstance = null;

    // weak keys: a destroyed activity is not kept until exit()
    private Map<Activity, Boolean> mActivityList = new WeakHashMap<Activity, Boolean>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityManager();
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivityList.put(activity, true);
    }

    /**
     * finish每个加入的activity（不调用System.exit）
     */
    public void exit() {
        for (Activity activity : mActivityList.keySet()) {
            activity.finish();
        }
        GiantLog.d(TAG, "exit, finished " + mActivityList.size() + " activities");
        // Cleared so a later exit does not finish the same activities twice. New activities can
        // still register after it.
        mActivityList.clear();
    }
}
