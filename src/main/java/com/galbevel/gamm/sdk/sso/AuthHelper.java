package com.galbevel.gamm.sdk.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galbevel.gamm.sdk.sso.tools.GiantLog;

/**
 * Signs the user in through the Gamm single sign-on app: auth() asks Gamm to sign in,
 * Gamm answers with the broadcast {@link AuthReceiver#ACTION}, which AuthReceiver passes to {@link #listener}.
 */
public class AuthHelper {

	private static final String TAG = "AuthHelper";

	/** Package of the Gamm app. */
	static final String GAMM_PACKAGE = "com.galbevel.gamm";
	/** Lowest Gamm versionCode that answers this SDK (Gamm 2.5). */
	static final int GAMM_MIN_VERSION_CODE = 25;
	/** Action of the sign-in request sent to Gamm. */
	static final String GAMM_AUTH_ACTION = "com.galbevel.sso.REQUEST_AUTH";

	static final String EXTRA_ACTION = "com.galbevel.sso.ACTION";
	static final String EXTRA_PACKAGE_NAME = "com.galbevel.sso.PACKAGE_NAME";
	static final String EXTRA_APP_KEY = "com.galbevel.sso.APP_KEY";
	static final String EXTRA_USER_ID = "com.galbevel.sso.USER_ID";

	public static OnAuthListener listener;

	private static long mAppKey;
	private static String mAppSecret;
	private static AuthReceiver mReceiver;
	private static Context mReceiverContext;

	public static void register(Context context, long appKey, String appSecret) {
		mAppKey = appKey;
		mAppSecret = appSecret;
		Context appContext = context.getApplicationContext();
		// one receiver per application, however many times LoginActivity registers
		if (mReceiver == null || mReceiverContext != appContext) {
			mReceiver = new AuthReceiver();
			mReceiverContext = appContext;
			appContext.registerReceiver(mReceiver, new IntentFilter(AuthReceiver.ACTION));
		}
	}

	public static void unregister(Context context) {
		if (mReceiver != null) {
			mReceiverContext.unregisterReceiver(mReceiver);
			mReceiver = null;
			mReceiverContext = null;
		}
	}

	public static void auth(Context context, String action, String userId, OnAuthListener onAuthListener) {
		listener = onAuthListener;
		PackageInfo gamm;
		try {
			gamm = context.getPackageManager().getPackageInfo(GAMM_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			GiantLog.d(TAG, "Gamm not installed");
			listener.onGammNotInstalled();
			return;
		}
		if (gamm.versionCode < GAMM_MIN_VERSION_CODE) {
			GiantLog.d(TAG, "Gamm versionCode " + gamm.versionCode + " < " + GAMM_MIN_VERSION_CODE);
			listener.onGammVersionMisMatch();
			return;
		}
		Intent intent = new Intent(GAMM_AUTH_ACTION);
		intent.setPackage(GAMM_PACKAGE);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
		intent.putExtra(EXTRA_APP_KEY, mAppKey);
		intent.putExtra(EXTRA_USER_ID, userId);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
