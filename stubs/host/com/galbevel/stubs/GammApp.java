// Stand-in for the Gamm single sign-on app (the host app that signs GameLife users in), which can't be had here.
// Under Robolectric it marks Gamm as installed and answers the sign-in request AuthHelper started
// with the com.galbevel.sso.AUTH broadcast that AuthReceiver reads.
package com.galbevel.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GammApp {

	public static final String PACKAGE = "com.galbevel.gamm";
	/** versionCode of the Gamm 2.5 plug-in, the lowest the SDK accepts. */
	public static final int VERSION_CODE = 25;
	public static final int OLD_VERSION_CODE = 20;
	public static final String UDID = "gamm-device-0001";
	/** Seconds the open token stays valid. */
	public static final long EXPIRES_IN = 7 * 24 * 3600L;

	/** Marks Gamm (a version the SDK accepts) as installed. */
	public static void install(Context context) {
		installVersion(context, VERSION_CODE);
	}

	/** Marks a Gamm too old for the SDK as installed. */
	public static void installOld(Context context) {
		installVersion(context, OLD_VERSION_CODE);
	}

	/** Answers the pending sign-in request with a token; returns the request it answered. */
	public static Intent pass(Context context, String openUid, String openToken) {
		Intent request = takeRequest(context);
		byte[] token;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeUTF(UDID);
			dos.writeUTF(openUid);
			dos.writeUTF(openToken);
			dos.writeLong(EXPIRES_IN);
			dos.close();
			token = baos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Intent answer = answer(request, true);
		answer.putExtra("com.galbevel.sso.ACCESS_TOKEN", token);
		send(context, answer);
		return request;
	}

	/** Answers the pending sign-in request with an error result; returns the request it answered. */
	public static Intent refuse(Context context, int code, String message) {
		Intent request = takeRequest(context);
		byte[] result;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(code);
			dos.writeUTF(message);
			dos.close();
			result = baos.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Intent answer = answer(request, false);
		answer.putExtra("com.galbevel.sso.err.RESULT", result);
		send(context, answer);
		return request;
	}

	private static void installVersion(Context context, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionCode = versionCode;
		info.versionName = versionCode / 10 + "." + versionCode % 10;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** The last started activity, which must be AuthHelper's request to Gamm. */
	private static Intent takeRequest(Context context) {
		Application application = (Application) context.getApplicationContext();
		Intent request = shadowOf(application).getNextStartedActivity();
		if (request == null || !PACKAGE.equals(request.getPackage())) {
			throw new IllegalStateException("no sign-in request to Gamm was started, last started: " + request);
		}
		return request;
	}

	private static Intent answer(Intent request, boolean passed) {
		Intent answer = new Intent("com.galbevel.sso.AUTH");
		answer.putExtra("com.galbevel.sso.PACKAGE_NAME", request.getStringExtra("com.galbevel.sso.PACKAGE_NAME"));
		answer.putExtra("com.galbevel.sso.AUTH_RESULT", passed);
		return answer;
	}

	private static void send(Context context, Intent answer) {
		context.sendBroadcast(answer);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
