/*
 * Loads the shake animation resource for the given context; AnimationUtils inflates a new
 * Animation object on every call.
 */
package com.galbevel.gamelife.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galbevel.gamelife.R;

public class AnimUtils {

    /**
     * 左右抖动（如输入框为空时）
     */
    public static Animation loadShakeAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, R.anim.shake);
    }
}
