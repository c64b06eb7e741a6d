/*
 * Asks the user, in a confirm dialog, to install the sign-in app. On confirmation it copies the
 * app's APK from the assets into the app's external files directory and opens that copy with an
 * ACTION_VIEW intent for the package-archive type. The type argument only picks the message. Both
 * buttons dismiss the dialog, and only the confirm button goes on to install().
 */
package com.galbevel.gamelife.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.environment.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Offers to install the Gamm sign-in app from the plug-in shipped in the app's assets.
 */
public class GammHelper
{
	private static final String TAG = "GammHelper";
	private Context mContext;

	public GammHelper(Context context)
	{
		mContext = context;
	}

	/**
	 * @param type 0: Gamm is not installed, 2: the installed Gamm is too old
	 */
	public void installApk(int type)
	{
		final AlertDialog dialog = new AlertDialog(mContext);
		dialog.setTitle(R.string.dialog_title);
		// Any type other than 2, including 0, shows the not-installed hint.
		dialog.setMessage(type == 2 ? R.string.gamm_version_mismatch_hint : R.string.no_install_gamm_hint);
		dialog.setIcon(R.drawable.infoicon);
		dialog.setPositiveButton(R.string.confirm_install, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				dialog.dismissDialog();
				install();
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

	private void install()
	{
		File apk = new File(mContext.getExternalFilesDir(null), Config.GAMM_PLUGIN_NAME);
		try
		{
			copyAsset(Config.GAMM_PLUGIN_NAME, apk);
		}
		catch (IOException e)
		{
			GiantLog.e(TAG, "copy " + Config.GAMM_PLUGIN_NAME + " failed: " + e);
			// A failed copy is logged and no install intent is sent.
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed because mContext need not be an Activity, and starting an activity from another
		// kind of context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private void copyAsset(String name, File target) throws IOException
	{
		try (InputStream in = mContext.getAssets().open(name);
				OutputStream out = new FileOutputStream(target))
		{
			// Copies in 8 KB chunks and writes only count bytes, since a read can return fewer
			// bytes than the buffer holds. Try-with-resources closes both streams even when a read
			// or write throws.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
		}
	}
}
