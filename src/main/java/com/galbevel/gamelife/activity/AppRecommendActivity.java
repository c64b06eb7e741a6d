/*
 * Shows a list of recommended apps loaded from a server and opens a download dialog for the app
 * the user taps. onCreate binds the views and calls initalDataList, which either asks the user to
 * open network settings or shows a progress dialog and starts an asynchronous request. The request
 * listener parses the JSON reply into mData and posts messages to mUiHandler, which cancels the
 * progress dialog and then either attaches MyAdapter to the list or shows a toast. mData is
 * shared: the request callback fills it, and the adapter and the item click listener read it by
 * position.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.download.DownLoadManager;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.image.ImageLoader;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.net.HttpURLConnectionHelper;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamm.sdk.net.AsyncHttpRunner;
import com.galbevel.gamm.sdk.net.RequestListener;
import com.galbevel.gamm.sdk.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRecommendActivity extends Activity {

	private static final String TAG = "AppRecommendActivity";
	private ImageView mBackButton;
	private RelativeLayout mTopLayout;
	private TextView mTitleText;
	private ProgressDialog mProgressDialog;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_app);
		ActivityManager.getInstance().addActivity(this);

		// The list must be looked up before bindView, which sets its item click listener.
		mListView = (ListView) findViewById(R.id.appList);
		bindView();
		initalDataList();
	}

	private void bindView() {
		mTitleText = (TextView) findViewById(R.id.topTitle);
		mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
		mBackButton = (ImageView) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(onClickListener);
		mTopLayout.setOnClickListener(onClickListener);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The position indexes mData directly. app_url holds the decoded download address,
				// not the icon path.
				String appUrl = mData.get(position).get("app_url").toString();
				String name = mData.get(position).get("app_title").toString();

				DownLoadManager downLoadManager = new DownLoadManager(
						AppRecommendActivity.this, appUrl, name);
				downLoadManager.showDownloadDialog(name);

			}
		});

	}

	/**
	 * The back button and the whole top bar both act as Back.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backButton:
			case R.id.topLayout:
				onBackPressed();
				break;
			}
		}
	};

	/**
	 * Stays null until a load passes the network check, and is replaced with a new list on every
	 * such load.
	 */
	private List<Map<String, Object>> mData;

	/**
	 * get app list from server
	 */
	private void initalDataList() {
		boolean connect = HttpURLConnectionHelper.isNetWorkAvailable(this);
		if (!connect) {
			// When offline, no title or list is set here, and mData keeps whatever an earlier load
			// left in it.
			showNetSettingDialog();
		} else {

			mTitleText.setText(getText(R.string.application_recomend));

			// A fresh list per load keeps a reload, such as the one after returning from settings,
			// from appending to older entries.
			mData = new ArrayList<Map<String, Object>>();

			showProgressDialog(this, R.string.progress_dialog_message,
					R.string.dialog_title);

			String url = "http://service.gamm.example/common/help/recommend";
			AsyncHttpRunner.request(url, new RequestListener() {

				@Override
				public void onComplete(String response) {

					GiantLog.d(TAG, "response app list:" + response);

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						// hides the progress dialog
						mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_RESULT_SUCCESS);
						// On a nonzero code the handler receives two messages: the one sent above,
						// then this one, whose default what of 0 matches no branch, so only the
						// server's strInfo text is toasted.
						if (code != 0) { // 失败
							String strInfo = jsonObject.getString("strInfo");
							Message message = mUiHandler.obtainMessage();
							message.obj = strInfo;
							message.sendToTarget();

						} else { // success
							// Any failure while reading the items becomes the generic
							// connection-failure toast.
							try {
								handleOnGetAppListSuccess(jsonObject);
							} catch (Exception e) {

								e.printStackTrace();
								mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						// This also covers a reply that is not JSON or has no "code"; in that case
						// no earlier message was sent, and this one is what cancels the progress
						// dialog.
						mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
					}

				}

				@Override
				public void onIOException(IOException e) {

					GiantLog.e(TAG, "response app list IOException:" + e);
					mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
				}

				@Override
				public void onError(Exception e) {

					GiantLog.e(TAG, "response app list error:" + e);
					mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
				}
			});
		}

	}

	private void handleOnGetAppListSuccess(JSONObject jsonObject)
			throws Exception {

		String dataObject = jsonObject.getString("dataObject");

		if (!dataObject.equals("[]")) { // 数据不为空

			JSONArray jsonArray = new JSONArray(dataObject);

			// A missing key makes getInt or getString throw and stops the loop. Entries added
			// before that point stay in mData, but the success message is never sent.
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject dataJsonObject = new JSONObject(jsonArray.get(i)
						.toString());
				int sequence = dataJsonObject.getInt("sequence");
				String appName = dataJsonObject.getString("appname");
				String slogan = dataJsonObject.getString("slogan");
				String appIcoUrl = dataJsonObject.getString("icon");
				String decodeAddress = URLDecoder.decode(
						dataJsonObject.getString("address_android"), "utf-8");
				String url = decodeAddress + "/" + appIcoUrl;
				GiantLog.d(TAG, "app url:" + url + "appName:" + appName
						+ "appInfo:" + slogan);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("app_title", appName);
				map.put("app_info", slogan);
				map.put("app_url", decodeAddress);
				map.put("sequence", sequence);
				map.put("app_icon_url", appIcoUrl);
				mData.add(map);
			}
			Message message = mUiHandler.obtainMessage();
			message.what = Constant.Message.MESSAGE_GET_APP_LIST_SUCCESS;
			message.sendToTarget();
		}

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

	}

	/**
	 * Cancel only closes the dialog and leaves the screen empty. "Set" opens the wireless settings
	 * screen, and returning from it reloads through onActivityResult.
	 */
	private void showNetSettingDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder
				.setTitle(getText(R.string.dialog_title))
				.setMessage(getText(R.string.net_error))
				.setNegativeButton(getText(R.string.cancel_text),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(getText(R.string.set_net),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								startActivityForResult(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS), 1);
							}
						});
		Dialog dialog = alertBuilder.create();
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the request or result code is. If the device is still offline, the
		// settings dialog appears again.
		initalDataList();
	}

	/**
	 * Every message first cancels the progress dialog. This depends on showProgressDialog having
	 * created it before the request that produces these messages. A non-null obj is shown as a
	 * toast, and what selects either building the list or the failure toast.
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mProgressDialog.cancel();
			if (msg.obj != null) {
				String strInfo = msg.obj.toString();
				ToastUtils.showTextToast(AppRecommendActivity.this, strInfo);
			}
			if (msg.what == Constant.Message.MESSAGE_GET_APP_LIST_SUCCESS) {

				// A new adapter is made on each success. It reads the mData field itself instead
				// of a copy.
				MyAdapter adapter = new MyAdapter(AppRecommendActivity.this);
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			}

			if (msg.what == Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR) {
				ToastUtils.showTextToast(AppRecommendActivity.this,
						R.string.net_connect_out);
			}
		}
	};

	/**
	 * shows progressDialog
	 */
	public void showProgressDialog(Context context, int message, int title) {
		// A single dialog is reused across loads, and only its message is updated.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(context.getText(message));
		}
		mProgressDialog.setMessage(context.getText(message));
		// After dismiss the dialog is no longer showing, so show always runs, and a dialog already
		// on screen is shown again with the new message.
		mProgressDialog.dismiss();
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * The row count follows mData. getItem returns null and getItemId returns 0, which is why the
	 * click listener reads mData itself.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Shared across rows and overwritten on every getView call, so it only holds the holder of
		 * the row being bound.
		 */
		private ViewHolder holder = null;

		public MyAdapter(Context context) {

			this.mInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated only when no recycled view is given. Otherwise its cached
			// holder is taken from the tag.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = mInflater.inflate(
						R.layout.recommend_app_list_itme, null);

				holder.appIco = (ImageView) convertView
						.findViewById(R.id.appIcon);

				holder.appTitle = (TextView) convertView
						.findViewById(R.id.appTitle);

				holder.appInfo = (TextView) convertView
						.findViewById(R.id.appInfo);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// Each field is set only when its key is present. A recycled row whose new item lacks
			// a key keeps the text from its previous item.
			if (mData.get(position) != null) {
				if (mData.get(position).get("app_title") != null) {
					String appTitle = mData.get(position).get("app_title")
							.toString();
					holder.appTitle.setText(appTitle);
				}

				if (mData.get(position).get("app_info") != null) {

					String appInfo = mData.get(position).get("app_info")
							.toString();
					holder.appInfo.setText(appInfo);
				}
				if (mData.get(position).get("app_icon_url") != null) {

					String appIcoUrl = mData.get(position).get("app_icon_url")
							.toString();
					GiantLog.d(TAG, "appIcoUrl:" + appIcoUrl);
					try {
						// The icon value is URL-decoded here, and a new ImageLoader is created
						// each time a row is bound.
						String decodeAppIcoUrl = URLDecoder.decode(appIcoUrl,
								"utf-8");
						ImageLoader imageLoader = new ImageLoader(
								AppRecommendActivity.this);

						GiantLog.d(TAG, "decode ico Url:" + decodeAppIcoUrl);
						imageLoader.DisplayImage(decodeAppIcoUrl,
								holder.appIco);

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}

			}

			return convertView;
		}

	}

	/**
	 * Holds a row's three child views so that rebinding a recycled row skips findViewById.
	 */
	public final class ViewHolder {
		public ImageView appIco;
		public TextView appTitle;
		public TextView appInfo;
	}

}
