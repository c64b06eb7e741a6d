package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;

/**
 * Full-screen guide overlay that closes on the first touch.
 */
public class SelectZoneGuideActivity extends Activity {

    private static final String TAG = "UserGuideHomeActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_zone_guide);

        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        GiantLog.d(TAG, "onToucEvent:" + event.getAction());
        // The first touch event of any action marks the select-zone guide as shown, then closes
        // it.
        SharePersistent.getInstance().put(SelectZoneGuideActivity.this, "has_shown_select_zone", true);
        finish();
        return true;
    }
}
