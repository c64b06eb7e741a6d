/*
 * Shows a full-screen help page that closes on the first touch anywhere. Before closing, it
 * records under PREFERENCE_HAS_SHOWED_HELP in the shared preferences that help has been shown.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.environment.Preference;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;

/**
 * @desc 帮助引导Activity
 */
public class HelpActivity extends Activity {

    private static final String TAG = "HelpActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        GiantLog.d(TAG, "onToucEvent:" + event.getAction());
        // The flag is written before finish(), so it is stored on whichever touch action arrives
        // first, a press-down included.
        SharePersistent.getInstance().put(this, Preference.PREFERENCE_HAS_SHOWED_HELP, true);
        finish();
        return true;
    }
}
