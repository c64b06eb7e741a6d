/*
 * Shows a full-screen add-friend guide layout. The first touch closes it and records in shared
 * preferences that the guide has been shown.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;

/**
 * @desc 添加好友用户引导Activity
 */
public class AddGriendUserGuideActivity extends Activity {
    private static final String TAG = "UserGuideHomeActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_gfiend_guide);
        ActivityManager.getInstance().addActivity(this);
    }

    /**
     * Any touch action, including a plain down, sets the has_shown_add_gfriend flag and finishes
     * the activity. Returning true consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        GiantLog.d(TAG, "onToucEvent:" + event.getAction());
        SharePersistent.getInstance().put(this, "has_shown_add_gfriend", true);
        finish();
        return true;
    }
}
