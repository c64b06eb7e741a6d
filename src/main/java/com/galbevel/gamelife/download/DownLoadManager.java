/*
 * Downloads a file from a URL into the app's external files directory as name + ".apk" and hands
 * it to the package installer. showDownloadDialog asks for confirmation first. startDownload shows
 * a progress dialog with a cancel button and calls download, which streams the file on a new
 * thread and posts progress and the outcome to the main thread through mMainHandler. Cancel sets a
 * flag that the copy loop checks before each read, so the worker stops and no installer starts.
 */
package com.galbevel.gamelife.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.util.AlertDialog;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载推荐应用并安装
 */
public class DownLoadManager {

	private static final String TAG = "DownLoadManager";

	private Context mContext;
	private String mUrl;
	private String mName;
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	private android.app.AlertDialog mDownloadDialog;
	private ProgressBar mProgress;
	/**
	 * Written on the main thread by the cancel button and read by the download thread. volatile
	 * makes the change visible to that thread.
	 */
	private volatile boolean mCancelDownload;

	public DownLoadManager(Context context, String url, String name) {
		mContext = context;
		mUrl = url;
		mName = name;
	}

	/**
	 * asks whether to download the app called name
	 */
	public void showDownloadDialog(String name) {
		// This is the app's AlertDialog from the util package, not android.app.AlertDialog. Each
		// button closes it through dismissDialog.
		final AlertDialog dialog = new AlertDialog(mContext);
		dialog.setTitle(name);
		dialog.setMessage(R.string.download_title);
		dialog.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.dismissDialog();
				startDownload();
			}
		});
		dialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				dialog.dismissDialog();
			}
		});
		dialog.showDialog();
	}

	/**
	 * downloads with a progress dialog, then starts the package installer
	 */
	public void startDownload() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		// Must be set before download() starts, since the worker's progress posts write to it.
		mProgress = (ProgressBar) view.findViewById(R.id.update_progress);
		mDownloadDialog = new android.app.AlertDialog.Builder(mContext)
				.setTitle(mName)
				.setView(view)
				.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mCancelDownload = true;
					}
				})
				.create();
		mDownloadDialog.show();
		download();
	}

	private void download() {
		// Returns null when shared storage is not available. In that case the dialog closes and a
		// toast reports it.
		final File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			mDownloadDialog.dismiss();
			ToastUtils.showTextToast(mContext, R.string.sdcard_no_available);
			return;
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				final File apkFile = new File(dir, mName + ".apk");
				boolean finished = false;
				try {
					GiantLog.d(TAG, "download:" + mUrl);
					HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(10000);
					try {
						// -1 when the server sends no length. Progress is then never posted and
						// the bar does not move.
						int length = connection.getContentLength();
						try (InputStream is = connection.getInputStream();
								FileOutputStream fos = new FileOutputStream(apkFile)) {
							byte[] buf = new byte[4096];
							int count = 0;
							int read;
							while (!mCancelDownload && (read = is.read(buf)) != -1) {
								fos.write(buf, 0, read);
								count += read;
								if (length > 0) {
									// Computed in long so that count * 100 cannot overflow int for
									// large files: 30000000 bytes read of 60000000 gives 50.
									final int progress = (int) (count * 100L / length);
									mMainHandler.post(new Runnable() {

										@Override
										public void run() {
											mProgress.setProgress(progress);
										}
									});
								}
							}
						}
						// A cancelled copy leaves a partial file and counts as not finished.
						finished = !mCancelDownload;
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					GiantLog.e(TAG, "download error:" + e);
				}
				final boolean success = finished;
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						mDownloadDialog.dismiss();
						if (success) {
							installApk(apkFile);
						} else if (!mCancelDownload) {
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
		// Lets startActivity work even when mContext is not an Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
