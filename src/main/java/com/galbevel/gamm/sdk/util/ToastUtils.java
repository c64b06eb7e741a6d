/*
 * Shows a short-duration Toast right away, from literal text or from a string resource ID; each
 * call creates a new Toast.
 */
package com.galbevel.gamm.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showTextToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showTextToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
