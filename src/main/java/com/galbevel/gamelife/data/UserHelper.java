/*
 * Sends profile edits and session checks for the logged-in user to a remote account service, and
 * keeps the matching profile values in the SharePersistent store. Both request methods read udid,
 * uid and inner_token from that store, reset the static HttpParames builder, add the credentials
 * plus any extra fields, build a GET URL and run it asynchronously through AsyncHttpRunner.
 * Outcomes go back only as Messages on the caller's Handler, so the caller's thread handles
 * success, server refusal and network failure. userInfoPersistent writes profile values straight
 * into the store without any request.
 */
package com.galbevel.gamelife.data;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.activity.UserInfoActivity;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.net.AsyncHttpRunner;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.StringUtils;
import com.galbevel.gamelife.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHelper {
	private static final String TAG = "UserHelper";
	
	/**
	 * Only non-empty fields are sent, so a null or "" argument leaves that field out of the
	 * request and out of the store; for example, passing just sex "1" sends udid, uid, inner_token
	 * and sex. When sex is given it must be a decimal integer string, because after success it is
	 * stored as an int.
	 */
	public static void editUserInfo(final Context context,final String nickName,final String sex,final String location,final String signature,final Handler mUiHandler) throws Exception{
		ToastUtils.showTextToast(context, R.string.progress_dialog_message);
		
		String baseUrl = "http://service.example/common/account/chginfo";
		final SharePersistent sharePersistent = SharePersistent.getInstance();
		String udid = sharePersistent.get(context, "udid");
		String uid = sharePersistent.get(context, "uid");
		String inner_token = sharePersistent.get(context, "inner_token");
		// The parameter set is held statically between calls, so it is cleared first to keep
		// fields from an earlier request out of this URL.
		HttpParames.clearParameter();
		HttpParames.addParameter("udid",udid);
		HttpParames.addParameter("uid", uid);
		HttpParames.addParameter("inner_token", inner_token);
		if(!TextUtils.isEmpty(nickName)){
			HttpParames.addParameter("nickname", nickName);
		}
		if(!TextUtils.isEmpty(sex)){
			HttpParames.addParameter("sex", sex);
		}
		if(!TextUtils.isEmpty(location)){
			HttpParames.addParameter("location", location);
		}
		if(!TextUtils.isEmpty(signature)){
			HttpParames.addParameter("signature", signature);
		}
		String url = HttpParames.generateHttpGetUrl(baseUrl);
	    GiantLog.d(TAG, "edit user url:" + baseUrl);
		AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(context, url);
		asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
			@Override
			public void textLoaded(String result){
				GiantLog.d(TAG, "edit result:" + result);
				// The Message is obtained up front. On a refusal its what stays at the default and
				// obj carries the server's strInfo text.
				Message message = mUiHandler.obtainMessage();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// A non-zero code means the server refused the change, so nothing is written
					// locally.
					if(code != 0){
						message.obj = jsonObject.getString("strInfo");
						message.sendToTarget();
					}else{
						if(!StringUtils.isEmpty(nickName)){
   				    	   sharePersistent.put(context,"nick_name", nickName);
   				    	}
						if(!StringUtils.isEmpty(signature)){
   				    	   sharePersistent.put(context,"signature", signature);
   				    	}
   				    	if(!StringUtils.isEmpty(location)){
   				    		// location is a city code. The store keeps the readable name looked up
   				    		// through CityData under the "distinct" key.
   				    		String locationName = CityData.getInstance().getCityCodeMapToName().get(location);
   				    		sharePersistent.put(context,"distinct", locationName);
   			    	    }
   				       if(!StringUtils.isEmpty(sex)){
   				    	   sharePersistent.put(context,"sex", Integer.valueOf(sex).intValue());
   				       }
   				    	// The success message is sent before the profile screen is started.
   				    	message.what = Constant.Message.MESSAGE_SET_NAME_SUCCESS;
   				    	message.sendToTarget();
   				    	Intent intent = new Intent(context,UserInfoActivity.class);
   				    	context.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not JSON, or lacks code or strInfo, is reported to the
					// handler the same way as a network failure, with the net_connect_out text.
					mUiHandler.obtainMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR, context.getString(R.string.net_connect_out)).sendToTarget();
				}
			}
			@Override
			public void onError(Exception e) {
				GiantLog.e(TAG, "set nickName  exception:" + e);
				mUiHandler.obtainMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR, context.getString(R.string.net_connect_out)).sendToTarget();
			}
		});
		
	}
	
	/**
	 * Checks the stored credentials with the server and, when they are accepted, caches the
	 * account, nickname and photo. It reports MESSAGE_LOGIN_CHECK_SUCCESS or
	 * MESSAGE_LOGIN_CHECK_FAILUR, or an empty connect-failure message on a network error. A
	 * malformed response is only printed and sends no message.
	 */
	public static void loginCheck(final Context context,final Handler mUiHandler){
		String baseUrl = "http://service.example/common/login/check";
		final SharePersistent sharePersistent = SharePersistent.getInstance();
		String udid = sharePersistent.get(context, "udid");
		String uid = sharePersistent.get(context, "uid");
		String inner_token = sharePersistent.get(context, "inner_token");
		HttpParames.clearParameter();
		HttpParames.addParameter("udid",udid);
		HttpParames.addParameter("uid", uid);
		HttpParames.addParameter("inner_token", inner_token);
		String url = HttpParames.generateHttpGetUrl(baseUrl);
	    GiantLog.d(TAG, "edit user url:" + baseUrl);
		AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(context, url);
		asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
			@Override
			public void textLoaded(String result){
				GiantLog.d(TAG, "login check  message result:" + result);
				Message message = mUiHandler.obtainMessage();
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(code != 0){
						message.what = Constant.Message.MESSAGE_LOGIN_CHECK_FAILUR;
						message.obj = jsonObject.getString("strInfo");
						message.sendToTarget();
					}else{
						// All four fields are read before anything is written. If any field is
						// missing, a JSONException is thrown before the first put, so the cache is
						// never partly updated.
						JSONObject dataJsonObject = jsonObject.getJSONObject("dataObject");
						// The value is discarded. The call only makes the response fail when uid
						// is absent.
						dataJsonObject.getString("uid");
						String account = dataJsonObject.getString("account");
						String nickName = dataJsonObject.getString("nickname");
						String photo = dataJsonObject.getString("photo");
						
						sharePersistent.put(context,"account_name", account);
						sharePersistent.put(context,"nick_name", nickName);
						sharePersistent.put(context,"pic_url", photo);
						
						message.what = Constant.Message.MESSAGE_LOGIN_CHECK_SUCCESS;
						message.sendToTarget();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Exception e) {
				GiantLog.e(TAG, "set nickName  exception:" + e);
				mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
			}
		});
	}
	
	/**
	 * Writes the given values under the same keys the request methods use (nick_name, pic_url,
	 * sex), overwriting whatever they stored.
	 */
	public static void userInfoPersistent(final Context context, String nickName, String photoName, int sex, String levelText,String levelUpgradeText) {
		
		SharePersistent sharePersistent = SharePersistent.getInstance();
		sharePersistent.put(context,"level_text", levelText);
		sharePersistent.put(context,"upgrade_level_text", levelUpgradeText);

		sharePersistent.put(context, "sex", sex);
		sharePersistent.put(context, "pic_url", photoName);
		sharePersistent.put(context,"nick_name", nickName);
	}
}
