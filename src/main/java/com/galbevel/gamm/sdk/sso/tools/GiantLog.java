/*
 * Passes each debug message, with the caller's tag, straight to Android's Log.d.
 */
package com.galbevel.gamm.sdk.sso.tools;

import android.util.Log;

public class GiantLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
