/*
 * Splash screen that decides where the app goes at launch. onCreate starts error reporting and
 * feedback sync, and if a uid is stored it requests an advertising logo. Each onResume fades the
 * logo in over one second. When the fade ends, a device without "has_udid" posts its device
 * details to obtain a udid; otherwise a stored ad image is shown, logged-in users report the
 * launch task, and a login check follows. Every network result comes back through mUiHandler,
 * which opens LoginActivity or MainHomeActivity, or on connection failure picks between them using
 * "has_logined".
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.data.GroupCheckHelper;
import com.galbevel.gamelife.data.TaskHelper;
import com.galbevel.gamelife.data.UserHelper;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.image.ImageLoader;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.util.DeviceUtils;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.ToastUtils;
import com.galbevel.gamm.sdk.net.AsyncHttpRunner;
import com.galbevel.gamm.sdk.net.RequestListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 游戏活动闪屏动画Activity
 * 
 */
public class EntryActivity extends Activity {

	/**
	 * Reads and writes the stored keys that drive routing: "uid", "udid", "has_udid" and
	 * "advertising_url".
	 */
	private SharePersistent mSharePersistent;

	private static final String TAG = "EntryActivity";

	/**
	 * Used both when the fade ends, with the cached ad URL, and when MESSAGE_GET_ADV_LOGO_SUCCESS
	 * delivers a fresh URL.
	 */
	private ImageLoader mImageLoader;

	private ImageView mAdVertiseImage;

	private LinearLayout mLogoLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		ActivityManager.getInstance().addActivity(this);
		MobclickAgent.onError(this);
		MobclickAgent.setDebugMode(true);
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		mSharePersistent = SharePersistent.getInstance();
		mLogoLayout = (LinearLayout) findViewById(R.id.logoLayout);
		mAdVertiseImage = (ImageView) findViewById(R.id.advertisingLogo);
		mImageLoader = new ImageLoader(this);
		// The ad request starts before the fade in onResume, so its reply may arrive before or
		// after the fade ends.
		advertisingLogoHanlder();
	}

	/**
	 * 已登录用户从服务器获取广告logo
	 */
	private void advertisingLogoHanlder() {
		String uid = mSharePersistent.get(this, "uid");
		// TextUtils.isEmpty treats a missing (null) uid the same as an empty one, so users who
		// never logged in send no ad request.
		if (!TextUtils.isEmpty(uid)) {
			getAdvitisingLogo();
		}
	}

	private void loginCheck() {
		String uid = SharePersistent.getInstance().get(this, "uid");
		// A stored uid is verified through UserHelper.loginCheck, with results sent to mUiHandler.
		// Without a uid the user goes straight to the login screen.
		if (!TextUtils.isEmpty(uid)) {
			UserHelper.loginCheck(this, mUiHandler);
		} else {
			toLoginActivity();
		}
	}

	private void lauchAppLogicHandle() {
		// Push registration happens only here, after a login check has succeeded.
		registerJPush();
		boolean hasUserGroup = GroupCheckHelper.checkUserHasGroup(this);
		GiantLog.d(TAG, " hasUserGroup:" + hasUserGroup);
		toHomeActivity();
	}

	private void registerJPush() {
		// The switch defaults to true when it has never been saved, so push stays on unless the
		// user turned it off. The alias is the udid stored by sendDeviceInfo, and the only tag is
		// "gamelife".
		boolean registerPush = SharePersistent.getInstance().getBoolean(this, "new_message_switch_checked", true);
		if (registerPush) {
			String alias = SharePersistent.getInstance().get(this, "udid");
			GiantLog.d(TAG, " udid:" + alias);
			LinkedHashSet<String> tags = new LinkedHashSet<String>();
			tags.add("gamelife");
			JPushInterface.setAliasAndTags(this, alias, tags);
			GiantLog.d(TAG, " register jpush:" + alias);
		}

	}

	private void toHomeActivity() {
		Intent homeIntent = new Intent(EntryActivity.this, MainHomeActivity.class);
		// CLEAR_TOP, together with finish below, keeps the splash screen out of the back stack.
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
		GiantLog.d(TAG, " to home acticty");
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		this.finish();
	}

	private void toHelpActivity() {
		Intent homeIntent = new Intent(EntryActivity.this, HelpActivity.class);
		startActivity(homeIntent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		this.finish();
	}

	private void toLoginActivity() {
		Intent loginIntent = new Intent(EntryActivity.this, LoginActivity.class);
		startActivity(loginIntent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		this.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// A new animation and listener are made on every resume, so coming back to this activity
		// runs the fade and the routing in onAnimationEnd again.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(1000L);
		mLogoLayout.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// "has_udid" becomes true only when sendDeviceInfo receives a non-empty udid, so
				// until then every launch sends the device details again.
				if (!mSharePersistent.getBoolean(EntryActivity.this, "has_udid")) {
					try {
						sendDeviceInfo();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					String uid = mSharePersistent.get(EntryActivity.this, "uid");
					if (!TextUtils.isEmpty(uid)) {
						// Shows the URL cached by an earlier getAdvitisingLogo reply, so an ad can
						// appear before this launch's own ad request finishes.
						String adv_url = mSharePersistent.get(EntryActivity.this, "advertising_url");
						mImageLoader.DisplayImageWithNodefault(adv_url, mAdVertiseImage, false);
						ViewGroup viewGroup = (ViewGroup) findViewById(R.id.toast_layout_root);
						// Only users with a uid report the launch task, but loginCheck runs for
						// every device that has a udid.
						TaskHelper.finishTask(EntryActivity.this, String.valueOf(Constant.TaskId.LAUCH_APP), viewGroup, mUiHandler);
					}
					loginCheck();
				}
			}
		});
	}

	private Handler mUiHandler = new Handler() {
		// All request results arrive here. Any msg.obj text is toasted before the switch, so a
		// server's strInfo appears alongside the routing.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ToastUtils.cancelProgressDialog(EntryActivity.this);
			if (msg.obj != null) {
				String strInfo = msg.obj.toString();
				ToastUtils.showTextToast(EntryActivity.this, strInfo);
			}
			switch (msg.what) {
			// Reached both after a udid is saved and when the server returns a non-zero code,
			// whose strInfo has already been toasted. In both cases the user goes to the login
			// screen.
			case Constant.Message.MESSAGE_GET_UDID_SUCCESS:
				toLoginActivity();
				break;
			case Constant.Message.MESSAGE_LOGIN_CHECK_SUCCESS:
				lauchAppLogicHandle();
				break;
			case Constant.Message.MESSAGE_GET_ADV_LOGO_SUCCESS:
				// The URL travels in the message's data Bundle, filled in getAdvitisingLogo.
				String adv_url = msg.getData().getString("adv_url");
				mImageLoader.DisplayImageWithNodefault(adv_url, mAdVertiseImage, false);
				break;
			// After a connection failure, a user who has logged in before goes to the home screen,
			// and anyone else goes to the login screen.
			case Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR:
				ToastUtils.showTextToast(EntryActivity.this, R.string.net_connect_out);
				onFailureHandle();
				break;
			case Constant.Message.MESSAGE_LOGIN_CHECK_FAILUR:
				// Unlike toLoginActivity, this path does not call finish, so the splash screen
				// stays in the back stack.
				Intent intent = new Intent(EntryActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	public String getResolution(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a display 1080 wide and 1920 high gives "1080 *1920", with a space only
		// before the asterisk.
		String resoultion = dm.widthPixels + " *" + dm.heightPixels;
		return resoultion;
	}

	/**
	 * 发送设备初始化信息
	 * 
	 * @throws Exception
	 */
	private void sendDeviceInfo() throws Exception {
		// The dialog is closed by mUiHandler, which cancels it whenever any result message
		// arrives.
		ToastUtils.showProgressDialog(this, R.string.progress_dialog_message);
		String source = "gamelife";
		DeviceUtils deviceUtils = new DeviceUtils(this);
		String url = "http://service.gamelife.example/common/init/udid";
		String deviceId = deviceUtils.getDeviceId();
		String deviceType = deviceUtils.getDeviceType();
		String macAdreess = deviceUtils.getMacAddress(this);
		String imei = deviceUtils.getIMEI();
		String cpuInfo = deviceUtils.getCpuName();
		GiantLog.d(TAG, "mac adreess:" + macAdreess);
		GiantLog.d("cpu", "cpu info:" + cpuInfo);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("source", source));
		pairs.add(new BasicNameValuePair("devicetype", deviceType));
		pairs.add(new BasicNameValuePair("imei", imei));
		pairs.add(new BasicNameValuePair("deviceid", deviceId));
		pairs.add(new BasicNameValuePair("mac", macAdreess));
		pairs.add(new BasicNameValuePair("os", "Android" + deviceUtils.getSdkVersion()));
		pairs.add(new BasicNameValuePair("appversion", deviceUtils.getVersionName()));
		pairs.add(new BasicNameValuePair("resolution", getResolution(this)));
		pairs.add(new BasicNameValuePair("carrieroperator", deviceUtils.getNetWorkOpertor()));
		pairs.add(new BasicNameValuePair("networkingmode", deviceUtils.getNetType()));
		pairs.add(new BasicNameValuePair("cpu", deviceUtils.getCpuName()));
		pairs.add(new BasicNameValuePair("memory", deviceUtils.getTotalMemory()));
		// URLEncodedUtils joins the pairs as key=value with "&" and percent-encodes them as UTF-8.
		// The result is added as the query of a GET URL.
		String params = URLEncodedUtils.format(pairs, "UTF-8");
		url = url + "?" + params;
		GiantLog.d(TAG, " send device url:" + url);
		GiantLog.d(TAG, "params:" + "devicetype" + deviceUtils.getDeviceType() + " deviceid:" + deviceUtils.getIMEI() + " mac:"
				+ macAdreess + " os:" + deviceUtils.getSdkVersion() + " appversion: " + deviceUtils.getVersionName() + "resolution: "
				+ "carrieroperator:" + deviceUtils.getNetWorkOpertor() + "networkingmode " + deviceUtils.getNetType() + " cpu:"
				+ deviceUtils.getCpuName() + " memory: " + deviceUtils.getTotalMemory());

		// The callbacks never touch views themselves. Every outcome is posted to mUiHandler as a
		// message.
		AsyncHttpRunner.request(url, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
			}

			@Override
			public void onError(Exception e) {
				mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
			}

			@Override
			public void onComplete(String reuslt) {
				GiantLog.d(TAG, "response result after send device info:" + reuslt);
				try {
					JSONObject jsonObject = new JSONObject(reuslt);
					int code = jsonObject.getInt("code");
					// The response holds "code". A non-zero code comes with "strInfo", and zero
					// comes with "dataObject", which holds "udid".
					if (code != 0) {
						String strInfo = jsonObject.getString("strInfo");
						Message message = mUiHandler.obtainMessage();
						message.obj = strInfo;
						message.what = Constant.Message.MESSAGE_GET_UDID_SUCCESS;
						message.sendToTarget();
					} else {
						String dataObject = jsonObject.getString("dataObject");
						// dataObject is read as a string and then parsed again as its own JSON
						// object.
						JSONObject jsonobject = new JSONObject(dataObject);
						String udid = jsonobject.getString("udid");
						GiantLog.d(TAG, "udid:" + udid);
						// An empty udid leaves "has_udid" false, so the next launch sends the
						// device details again, yet the success message still goes to the login
						// screen.
						if (!TextUtils.isEmpty(udid)) {
							mSharePersistent.put(EntryActivity.this, "has_udid", true);
							mSharePersistent.put(EntryActivity.this, "udid", udid);
						}
						mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_GET_UDID_SUCCESS);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
				}
			}
		}, 5000);
	}

	private void onFailureHandle() {
		// Falls back to login whenever "has_logined" has never been saved as true.
		if (SharePersistent.getInstance().getBoolean(this, "has_logined")) {
			toHomeActivity();
		} else {
			toLoginActivity();
		}
	}

	private void getAdvitisingLogo() {
		SharePersistent sharePersistent = SharePersistent.getInstance();
		String udid = sharePersistent.get(this, "udid");
		String uid = sharePersistent.get(this, "uid");
		String inner_token = sharePersistent.get(this, "inner_token");
		Map<String, String> paraMap = new HashMap<String, String>();
		// The request carries the stored uid, udid and inner_token, which
		// HttpParames.generateHttpGetUrl combines with the base address.
		paraMap.put("uid", uid);
		paraMap.put("udid", udid);
		paraMap.put("inner_token", inner_token);
		String baseUrl = "http://service.gamelife.example/common/init/getAd";
		String url = HttpParames.generateHttpGetUrl(baseUrl, paraMap);
		// 请求地址中带有 inner_token，日志只记录接口地址
		GiantLog.d(TAG, " response advitse url:" + baseUrl);
		AsyncHttpRunner.request(url, new RequestListener() {

			@Override
			public void onIOException(IOException e) {
			}

			@Override
			public void onError(Exception e) {
				mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
			}

			@Override
			public void onComplete(String reponse) {
				try {
					GiantLog.d(TAG, " response advitse reponse reuslt:" + reponse);
					JSONObject jsonObject = new JSONObject(reponse);
					Message message = mUiHandler.obtainMessage();
					int code = jsonObject.getInt("code");
					// On a non-zero code only obj is set, so the handler shows strInfo from the
					// server.
					if (code != 0) {
						String otherStatus = jsonObject.getString("strInfo");
						message.obj = otherStatus;
						message.sendToTarget();
					} else {
						JSONObject dataObject = jsonObject.getJSONObject("dataObject");
						String adv_url = dataObject.getString("ad_url");
						// Cached so that the next launch can show this ad as soon as its fade
						// ends.
						SharePersistent.getInstance().put(EntryActivity.this, "advertising_url", adv_url);
						message.getData().putString("adv_url", adv_url);
						message.what = Constant.Message.MESSAGE_GET_ADV_LOGO_SUCCESS;
						message.sendToTarget();
						GiantLog.d(TAG, "adV_logo url:" + adv_url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, 5000);

	}
}
