package com.galbevel.gamelife.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.environment.Config;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.util.AlertDialog;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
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
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	// silent check: only speaks when a newer version exists
	private boolean mSilent;

	private int mServerVersionCode;
	private String mServerVersionName;
	private String mApkUrl;

	private android.app.AlertDialog mDownloadDialog;
	private ProgressBar mProgress;
	private volatile boolean mCancelUpdate;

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
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("response code " + connection.getResponseCode());
			}
			InputStream is = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("version".equals(tag)) {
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
			if (mServerVersionCode > getVersionCode()) {
				showNoticeDialog();
			} else if (!mSilent) {
				ToastUtils.showTextToast(mContext, R.string.soft_update_no);
			}
		}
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
				showDownloadDialog();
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

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mDownloadDialog = new android.app.AlertDialog.Builder(mContext)
				.setTitle(R.string.soft_updating)
				.setView(view)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mCancelUpdate = true;
					}
				})
				.create();
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		final File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			mDownloadDialog.dismiss();
			ToastUtils.showTextToast(mContext, R.string.sdcard_no_available);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				final File apkFile = new File(dir, "gamelife_" + mServerVersionName + ".apk");
				boolean finished = false;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(mApkUrl).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(10000);
					try {
						int length = connection.getContentLength();
						InputStream is = connection.getInputStream();
						FileOutputStream fos = new FileOutputStream(apkFile);
						byte[] buf = new byte[4096];
						int count = 0;
						int read;
						while (!mCancelUpdate && (read = is.read(buf)) != -1) {
							fos.write(buf, 0, read);
							count += read;
							if (length > 0) {
								final int progress = (int) (count * 100L / length);
								mMainHandler.post(new Runnable() {

									@Override
									public void run() {
										mProgress.setProgress(progress);
									}
								});
							}
						}
						fos.close();
						is.close();
						finished = !mCancelUpdate;
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					GiantLog.e(TAG, "download apk error:" + e);
				}
				final boolean success = finished;
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						mDownloadDialog.dismiss();
						if (success) {
							installApk(apkFile);
						} else if (!mCancelUpdate) {
							ToastUtils.showTextToast(mContext, R.string.net_connect_out);
						}
					}
				});
			}
		}).start();
	}

	private void installApk(File apkFile) {
		GiantLog.d(TAG, "install apk:" + apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
