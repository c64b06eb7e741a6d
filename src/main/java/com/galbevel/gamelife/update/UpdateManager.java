/*
 * Checks a server XML file for a newer app version and offers to download it. checkUpdate fetches
 * and parses the file on a new thread, storing the version code, name and apk url in fields. It
 * then posts onCheckFinished to the main thread. That method compares the server code with the
 * installed one, shows a dialog or a toast, and notifies the optional caller Handler.
 * checkNewVersion runs the same check in silent mode.
 */
package com.galbevel.gamelife.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.download.DownLoadManager;
import com.galbevel.gamelife.environment.Config;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.util.AlertDialog;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.ToastUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * 检查新版本，下载并安装
 * <p>
 * 版本信息: Config.URL_VERSION_INFO,
 * &lt;update&gt;&lt;version&gt;versionCode&lt;/version&gt;&lt;name&gt;versionName&lt;/name&gt;&lt;url&gt;apk url&lt;/url&gt;&lt;/update&gt;
 * </p>
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";

	private Context mContext;
	private Handler mHandler;
	/**
	 * Results are handled on the main thread through this handler, kept apart from the caller's
	 * mHandler, which may be null.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	// silent check: only speaks when a newer version exists
	private boolean mSilent;

	private int mServerVersionCode;
	private String mServerVersionName;
	private String mApkUrl;

	public UpdateManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * check in the background, show nothing unless a newer version exists
	 */
	public static void checkNewVersion(Context context, Handler handler) {
		UpdateManager manager = new UpdateManager(context, handler);
		manager.mSilent = true;
		manager.checkUpdate();
	}

	public void checkUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean loaded;
				try {
					loadVersionInfo();
					loaded = true;
				} catch (Exception e) {
					GiantLog.e(TAG, "load version info error:" + e);
					loaded = false;
				}
				final boolean success = loaded;
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						onCheckFinished(success);
					}
				});
			}
		}).start();
	}

	private void loadVersionInfo() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(Config.URL_VERSION_INFO).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		try {
			// Any status other than 200 is treated as a failed check.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("response code " + connection.getResponseCode());
			}
			InputStream is = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			// Walks every event to the end of the document; a tag seen twice keeps its last value,
			// and tags other than version, name and url are ignored.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("version".equals(tag)) {
						// Non-numeric text throws NumberFormatException, which checkUpdate turns
						// into a failed check; a missing version tag leaves the code at 0.
						mServerVersionCode = Integer.parseInt(parser.nextText().trim());
					} else if ("name".equals(tag)) {
						mServerVersionName = parser.nextText().trim();
					} else if ("url".equals(tag)) {
						mApkUrl = parser.nextText().trim();
					}
				}
				eventType = parser.next();
			}
			is.close();
		} finally {
			connection.disconnect();
		}
		GiantLog.d(TAG, "server version:" + mServerVersionCode + " " + mServerVersionName + " url:" + mApkUrl);
	}

	private void onCheckFinished(boolean success) {
		if (success) {
			// Only a strictly higher code offers the update: server 12 against installed 11 opens
			// the dialog, while 11 against 11 shows the no-update toast unless silent.
			if (mServerVersionCode > getVersionCode()) {
				showNoticeDialog();
			} else if (!mSilent) {
				ToastUtils.showTextToast(mContext, R.string.soft_update_no);
			}
		}
		// The caller's handler hears the outcome either way; a failed check shows nothing on
		// screen, even when not silent.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(success ? Constant.Message.MESSAGE_CHECK_UPDATE_FINISHED
					: Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
		}
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			GiantLog.e(TAG, "version code error:" + e);
			// Falling back to 0 makes any positive server code count as newer.
			return 0;
		}
	}

	private void showNoticeDialog() {
		final AlertDialog dialog = new AlertDialog(mContext);
		dialog.setTitle(R.string.soft_update_title);
		dialog.setMessage(R.string.soft_update_info);
		dialog.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.dismissDialog();
				// The download is named gamelife_ plus the server version name, e.g. gamelife_2.1
				// for name 2.1.
				new DownLoadManager(mContext, mApkUrl, "gamelife_" + mServerVersionName).startDownload();
			}
		});
		dialog.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.dismissDialog();
			}
		});
		dialog.showDialog();
	}
}
