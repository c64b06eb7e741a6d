/*
 * Handles the sign-in broadcast for this app and reports the result to the static listener in
 * AuthHelper, if one is set. A QR-code login passes an int straight through. Otherwise a success
 * carries a byte array that revert reads into credentials, and a failure carries one that
 * revertErrorData reads into a code and a message. Both readers return null on short or malformed
 * bytes, which becomes onAuthFail with code 0 and an empty message.
 */
package com.galbevel.gamm.sdk.sso;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galbevel.gamm.sdk.sso.tools.GiantLog;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class AuthReceiver extends BroadcastReceiver {

	static final String ACTION = "com.galbevel.sso.AUTH";
	private static final String TAG = "AuthReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ACTION)) {
			// 验证一下包名
			String packageName = intent.getStringExtra("com.galbevel.sso.PACKAGE_NAME");
			GiantLog.d(TAG, "package Name:" + packageName);
			// Broadcasts that name another package get no callback at all.
			if(packageName.equals(context.getPackageName())) {
			
				boolean authResult = intent.getBooleanExtra("com.galbevel.sso.AUTH_RESULT", false);
				GiantLog.d(TAG, "authResult:"+authResult);
				GammToken token = new GammToken();
				// 扫码验证返回登录结果
				String key_from = intent.getStringExtra("com.galbevel.sso.APP_THIRD");
				if(key_from != null && key_from.equals("com.galbevel.sso.qrcode_login")) {
					// Here the token extra is an int, not bytes, defaulting to 0 when absent; only
					// qrcodeResult is set.
					int authToken = intent.getIntExtra("com.galbevel.sso.ACCESS_TOKEN", 0);
					token.qrcodeResult = authToken; 
					if (null != AuthHelper.listener) 
						AuthHelper.listener.onAuthPassed(token);
				} else {
	
					if (authResult) {
						byte[] data = intent.getByteArrayExtra("com.galbevel.sso.ACCESS_TOKEN");
						token = revert(data);
						if (null != AuthHelper.listener && null != token)
							AuthHelper.listener.onAuthPassed(token);
						else if (null != AuthHelper.listener)
							AuthHelper.listener.onAuthFail(0, "");
	
					} else {
						byte[] data = intent.getByteArrayExtra("com.galbevel.sso.err.RESULT");
						GiantLog.d(TAG, " error result in third appp" + data);
						token = revertErrorData(data);
						// A null token from an unreadable error payload reports code 0 and an
						// empty message.
						int resultKey = null == token ? 0 : token.failureResult;
						String message  = null == token ? "" : token.failureMsg;
						
						if (null != AuthHelper.listener) 
							AuthHelper.listener.onAuthFail(resultKey, message);
					}
	
				}
			}
		}
	}	
	
	private GammToken revert(byte[] data) {
		GammToken token = new GammToken();
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
	
		// The read order must match the writer's order: three UTF strings and then a long. Any
		// failure, such as EOFException on a short array, makes the method return null.
		try {
			token.udid = dis.readUTF();
			token.openUid = dis.readUTF();
			token.openToken = dis.readUTF();
			token.expiresIn = dis.readLong();
		
			
			GiantLog.d(TAG, "uid:"+token.openUid);
		} catch (Exception e) {
			e.printStackTrace();
			token = null;
		} finally {
			// Closing byte-array streams frees no system resources, so close errors are ignored.
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
		}
		return token;	
	}
	
	private GammToken revertErrorData(byte[] data) {
		GammToken token = new GammToken();
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
	
		try {
			// The payload is expected to hold an int code followed by a UTF string.
			token.failureResult = dis.readInt();
			token.failureMsg = dis.readUTF();
			
		
			GiantLog.d(TAG, "error result:"+token.failureResult+"error msg:"+token.failureMsg);
		} catch (Exception e) {
			e.printStackTrace();
			token = null;
		} finally {
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
		}
		return token;	
	}


}
