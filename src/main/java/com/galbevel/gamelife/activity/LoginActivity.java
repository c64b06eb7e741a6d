/*
 * Signs the user in through the Gamm SSO SDK. init reads the app key and secret from the SDK
 * config, turns an MD5 of the secret into DES key and IV strings, saves them, and registers with
 * AuthHelper, all before any auth. Tapping the login layout starts auth. A passed token with a
 * non-empty open token and uid triggers valiadateAccount, which sends a second validation request.
 * Its response is parsed in the request callback: account and uid are DES-decrypted, profile
 * fields are saved to SharePersistent, and a message goes to mUiHandler. The handler always
 * dismisses the progress dialog, toasts any error, and on success opens MainHomeActivity and marks
 * the user logged in.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.util.AlertDialog;
import com.galbevel.gamelife.util.GammHelper;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.StringUtils;
import com.galbevel.gamelife.util.ToastUtils;
import com.galbevel.gamm.sdk.net.AsyncHttpRunner;
import com.galbevel.gamm.sdk.net.RequestListener;
import com.galbevel.gamm.sdk.sso.AuthHelper;
import com.galbevel.gamm.sdk.sso.GammToken;
import com.galbevel.gamm.sdk.sso.OnAuthListener;
import com.galbevel.gamm.sdk.sso.des.DESManager;
import com.galbevel.gamm.sdk.sso.tools.Md5Util;
import com.galbevel.gamm.sdk.util.Util;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity
{
	private final static String TAG = "LoginActivity";
	private RelativeLayout mLoginGammLayout;
	private long appKey;
	private String appSecket;
	private ProgressDialog mProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ActivityManager.getInstance().addActivity(this);
		bindView();
		init();
	}

	private void bindView()
	{
		mLoginGammLayout = (RelativeLayout) findViewById(R.id.gammLoginButtonLayout);
		mLoginGammLayout.setOnClickListener(onClickListener);
	}

	private void init()
	{
		// Long.valueOf throws NumberFormatException if APP_KEY is missing or not numeric, so the
		// config must hold a plain number.
		appKey = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		appSecket = Util.getConfig().getProperty("APP_KEY_SEC");
		// DES key and IV are derived from the MD5 of the app secret
		String md5Sec = Md5Util.strMD5(appSecket);
		// The substrings need a digest string at least 32 characters long. A 32-character digest
		// gives a 24-character key (0–23) and an 8-character IV (24–31).
		String desKey = md5Sec.substring(0,24);
		String desIv = md5Sec.substring(24, 32);
		// Saved so valiadateAccount and initalAccount can rebuild the DES key and IV later, which
		// means init must run before either of them.
		SharePersistent.getInstance().put(LoginActivity.this, "des_key",desKey);
		SharePersistent.getInstance().put(LoginActivity.this, "des_iv", desIv);
		registerApp();
	}

	private void registerApp()
	{
		AuthHelper.register(this, appKey, appSecket);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.backButton:
					onBackPressed();
				case R.id.gammLoginButtonLayout:
					// Starts SSO with the switch-account action and no preset user id.
					auth("com.galbevel.sso.switch_account", null);
					break;
				default:
					break;
			}
		}


	};

	private void auth(String action, String userId)
	{
		AuthHelper.auth(this, action, userId, new OnAuthListener()
		{

			@Override
			public void onGammNotInstalled()
			{
				new GammHelper(LoginActivity.this).installApk(0);
			}

			@Override
			public void onGammVersionMisMatch()
			{
				new GammHelper(LoginActivity.this).installApk(2);
			}

			@Override
			public void onAuthFail(int errCode, String errInfo)
			{
				ToastUtils.showTextToast(LoginActivity.this, getText(R.string.auth_failure_message_hint) + errInfo);
			}

			@Override
			public void onAuthPassed(GammToken token)
			{
				GiantLog.d(TAG,"token info:openUid: "+token.openUid);
				// When either the token or the uid is empty, nothing further happens and the user
				// gets no message.
				if(!TextUtils.isEmpty(token.openToken)&&!TextUtils.isEmpty(token.openUid))
				{
					try
					{
						String udid = SharePersistent.getInstance().get(LoginActivity.this, "udid");
						GiantLog.d(TAG,"token info:openUid: "+token.openUid+"udid:"+udid);
						// Passes the locally stored udid alongside the token's own udid, uid,
						// token and expiry, with validation type "2".
						valiadateAccount(udid, token.udid, token.openUid, token.openToken, token.expiresIn,"2");
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}

			}
		});

	}

	private void showDialog(String title)
	{
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle(R.string.dialog_title);
		dialog.setMessage(title);
		dialog.setIcon(R.drawable.infoicon);
		dialog.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				dialog.dismissDialog();

			}
		});
		dialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				dialog.dismissDialog();
			}
		});
		dialog.showDialog();
	}

	/**
	 * Rebuilds the DES key and IV from preferences, because the stored "account" is kept in
	 * encrypted form and is decrypted here only when present. The stored uid, nickname and photo
	 * are shown as saved.
	 */
	private void initalAccount() throws Exception
	{
		SharePersistent sharePersistent = SharePersistent.getInstance();
		String openUid = sharePersistent.get(this, "uid");
		String openAccount = sharePersistent.get(this, "account");
		String openNickName = sharePersistent.get(this, "nickname");
		String openPhoto = sharePersistent.get(this, "photo");
		String desKey = SharePersistent.getInstance().get(this, "des_key");
		String desIv = SharePersistent.getInstance().get(this, "des_iv");
		DESManager desManager = DESManager.getInstance();
		desManager.setDesKey(desManager.generateKey(desKey));
		desManager.setDesIv(desManager.generateIv(desIv));
		if (!TextUtils.isEmpty(openAccount))
		{
			String account = desManager.decrypt(openAccount);
			GiantLog.d(TAG, "inital account:" + account + openUid + openNickName + openPhoto);
			ToastUtils.showTextToast(LoginActivity.this, "account:  " + account + "\n\nnickName:" + openNickName + "\n\nuid:  " + openUid + "\n\nphoto: " + openPhoto);
		}
	}

	private void valiadateAccount(String udid, String openUdid, String openUid, String openToken, long expireIn,String validateType) throws Exception
	{
		// Shown before the request. mUiHandler dismisses it on any message, so every result path
		// below must post one.
		showProgressDialog(R.string.progress_dialog_message);
		String baseUrl = "http://login-service.example/common/login/twice_validate";
		String desKey = SharePersistent.getInstance().get(this, "des_key");
		String desIv = SharePersistent.getInstance().get(this, "des_iv");
		DESManager desManager = DESManager.getInstance();
		desManager.setDesKey(desManager.generateKey(desKey));
		// DESManager is a shared singleton. Resetting its key and IV here ensures the callback's
		// decrypt calls use the keys derived in init.
		desManager.setDesIv(desManager.generateIv(desIv));
		// HttpParames holds parameters statically, so it is cleared first to keep an earlier
		// request's values out of this URL.
		HttpParames.clearParameter();
        HttpParames.addParameter("udid", udid);
        HttpParames.addParameter("open_uid", openUid);
        HttpParames.addParameter("open_token", openToken);
        HttpParames.addParameter("expires_in", String.valueOf(expireIn));
        HttpParames.addParameter("open_udid", openUdid);
        HttpParames.addParameter("validate_type", validateType);
        String url = HttpParames.generateHttpGetUrl(baseUrl);
		GiantLog.d(TAG, "response after data valiadateAccount urL " + baseUrl);
		AsyncHttpRunner.request(url, new RequestListener()
		{

			@Override
			public void onComplete(String response)
			{
				GiantLog.d(TAG, "response after data valiadateAccount " + response);
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					int code = 0;
					// A missing or null "code" stays 0 and is treated as success.
					if (!jsonObject.isNull("code"))
					{
						code = jsonObject.getInt("code");
					}
					if (code != 0)
					{
						// On failure, only obj is set on the message. The handler toasts that
						// server text and runs no switch branch unless the default what happens to
						// match a case.
						String strInfo = jsonObject.getString("strInfo");
						Message message = mUiHandler.obtainMessage();
						message.obj = strInfo;
						message.sendToTarget();
					}
					else
					{
						// Any missing field makes getString throw JSONException. That is caught
						// below and reported as a connection failure.
						JSONObject dataJsonObject = jsonObject.getJSONObject("dataObject");
						String openUid = dataJsonObject.getString("open_uid");
						String openAccount = dataJsonObject.getString("open_account");
						String openNickName = dataJsonObject.getString("open_nickname");
						String openPhoto = dataJsonObject.getString("open_photo");
						String innerToken = dataJsonObject.getString("inner_token");
						Message message = mUiHandler.obtainMessage();
						Bundle messageData = new Bundle();
						
						messageData.putString("nickName", openNickName);
						messageData.putString("photo", openPhoto);
						String decryUid = "";
						String decryAccount = "";
						GiantLog.d(TAG, " account:" +openAccount + " uid:" + openUid+"nick:"+openNickName+"photo:"+openPhoto);
						try
						{
							// The account and uid arrive encrypted. The bundle gets both
							// decrypted, but preferences keep the account encrypted and the uid
							// decrypted, which is the form GroupMemberActivity compares against
							// member uids.
							decryAccount  = desManager.decrypt(openAccount);
							decryUid = desManager.decrypt(openUid);
							messageData.putString("account", decryAccount);
							messageData.putString("uid", decryUid);
							SharePersistent sharePersistent = SharePersistent.getInstance();
							sharePersistent.put(LoginActivity.this, "account", openAccount);
							sharePersistent.put(LoginActivity.this, "inner_token", innerToken);
							GiantLog.d(TAG,"save uid:"+decryUid);
							sharePersistent.put(LoginActivity.this, "uid", decryUid);
							sharePersistent.put(LoginActivity.this, "nickname", openNickName);
							if(!StringUtils.isEmpty(openNickName))
							{
								// The "has set" flags are only ever set to true here when the
								// value is non-empty; they are never cleared.
								sharePersistent.put(LoginActivity.this, "nick_name_has_set", true);
							}
							sharePersistent.put(LoginActivity.this, "photo", openPhoto);
							if(!StringUtils.isEmpty(openPhoto))
							{
								sharePersistent.put(LoginActivity.this, "photo_has_set", true);
							}
							GiantLog.d(TAG, "decry account:" + decryAccount + "decry uid:" + decryUid);
						}
						catch(Exception e)
						{
							// A decrypt failure stops here, so unregister and the success message
							// never run. Any preferences written before the failing call remain
							// saved.
							GiantLog.d(TAG, "decry exception"+e);
							mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
							return;
						}
						// Unregisters from the SSO service once validation succeeds, before
						// posting the success message.
						AuthHelper.unregister(LoginActivity.this);
						message.setData(messageData);
						message.what = Constant.Message.MESSAGE_DEFAULT_CODE;
						message.sendToTarget();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
				}
			}

			@Override
			public void onIOException(IOException e)
			{
				// Network errors and other request errors both map to the same connection-failure
				// message.
				mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
			}

			@Override
			public void onError(Exception e)
			{
				mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
			}
		});

	}

	/**
	 * Created on the main thread during construction, so it runs callback results on the UI
	 * thread.
	 */
	private Handler mUiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
			if (msg.obj != null)
			{
				ToastUtils.showTextToast(LoginActivity.this, msg.obj.toString());
			}
			switch (msg.what)
			{
				// request failed
				case Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR:
					ToastUtils.showTextToast(LoginActivity.this, R.string.net_connect_out);
					break;
				case Constant.Message.MESSAGE_DEFAULT_CODE:
					// On success, opens the home screen at index 0, then records the login state
					// and user type "1". This activity is not finished here.
					Intent intent = new Intent(LoginActivity.this,MainHomeActivity.class);
					intent.putExtra("current_index", 0);
					startActivity(intent);
					SharePersistent.getInstance().put(LoginActivity.this,"has_logined", true);
					SharePersistent.getInstance().put(LoginActivity.this, "user_type", "1");
					break;
			}
		};

	};

	/**
	 * Toasts the decrypted account fields from a success bundle; a null bundle shows nothing.
	 */
	private void disPlayAccount(Bundle msgData)
	{
		// 登录成功
		if (msgData != null)
		{
			String account = msgData.getString("account");
			String uid = msgData.getString("uid");
			String nickName = msgData.getString("nickName");
			String photo = msgData.getString("photo");
		
			ToastUtils.showTextToast(LoginActivity.this, "account:  " + account + "\n\nnickName:" + nickName + "\n\nuid:  " + uid + "\n\nphoto: " + photo);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Also unregisters here, covering exits that never reached a successful validation.
		AuthHelper.unregister(LoginActivity.this);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	/**
	 * One dialog is created lazily and reused, with its message reset each time. Nothing is shown
	 * while the activity is finishing, so no dialog is attached to a closing window.
	 */
	private void showProgressDialog(int resId)
	{
		if (!isFinishing())
		{
			if (mProgressDialog == null)
			{
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setMessage(getText(resId));
			}
			mProgressDialog.setMessage(getText(resId));
			mProgressDialog.show();
		}
	}



}
