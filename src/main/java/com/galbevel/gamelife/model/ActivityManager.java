package com.galbevel.gamelife.model;

import android.app.Activity;

import com.galbevel.gamelife.util.GiantLog;

import java.util.LinkedList;
import java.util.List;

/**
 * 管理打开过的activity，退出应用时逐个finish
 */
public class ActivityManager {

    private static final String TAG = "ActivityManager";

    private static ActivityManager mInstance = null;

    private List<Activity> mActivityList = new LinkedList<Activity>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityManager();
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    /**
     * finish每个加入的activity（不调用System.exit）
     */
    public void exit() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
        GiantLog.d(TAG, "exit, finished " + mActivityList.size() + " activities");
        mActivityList.clear();
    }
}
