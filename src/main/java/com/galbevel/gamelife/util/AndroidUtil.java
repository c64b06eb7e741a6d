/*
 * Works out the status bar height in pixels from the top of the window's visible frame. When that
 * top is 0 it falls back to the system status_bar_height dimension, and it stays 0 if that
 * resource is not found either.
 */
package com.galbevel.gamelife.util;

import android.app.Activity;
import android.graphics.Rect;

public class AndroidUtil {

    /**
     * 状态栏高度（px）
     */
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusHeight = frame.top;
        if (statusHeight == 0) {
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        return statusHeight;
    }
}
