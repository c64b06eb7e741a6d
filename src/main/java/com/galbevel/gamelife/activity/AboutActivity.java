/*
 * Shows the installed version and producer line, and lets the user check for updates, open the
 * official site or go back. An update tap shows a shared progress dialog, then starts an
 * UpdateManager wired to mUiHandler, whose messages close that dialog.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.update.UpdateManager;
import com.galbevel.gamelife.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity{
	private ImageView mBackButton;
	private RelativeLayout mOfficalButton;
	private RelativeLayout mTopLayout;
	private TextView mTitleText;
	private Button checkUpdateButton;
	private TextView mVersionText;
	private TextView mProducer;
	private String versionName;
	private ProgressDialog mProgressDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before bindView and init, since both look up their views in this layout.
		setContentView(R.layout.about);
		ActivityManager.getInstance().addActivity(this);
		bindView();
		init();
	}
	private void init(){
		//获得软件版本号
		try {
			// If the package lookup fails, versionName stays null and the label below starts with
			// the text null.
			versionName = "V" + getPackageManager().getPackageInfo("com.galbevel.gamelife",0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String accountFontBegin  = "<font color=#FF0000>";
		String fontEnd = "</font>";
		String blackFontBegin = "<font color=#000000>";
		mVersionText = (TextView)findViewById(R.id.versionName);
		mVersionText.setText(versionName + getText(R.string.version_name));
		
		mProducer = (TextView) findViewById(R.id.producer);
		// Renders the team name in red followed by the producer word in black, using font tags
		// parsed by Html.fromHtml.
		mProducer.setText(Html.fromHtml(accountFontBegin + getText(R.string.team_name) + fontEnd + blackFontBegin + "出品" + fontEnd));
	}
	
	private void bindView(){
		checkUpdateButton = (Button)findViewById(R.id.checkVersion);
		checkUpdateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateManager manager = new UpdateManager(AboutActivity.this, mUiHandler);
				// The dialog is shown before checkUpdate starts, so a reply posted to mUiHandler
				// finds a dialog to cancel.
				showProgressDialog(AboutActivity.this,getText(R.string.progress_dialog_message).toString(),getText(R.string.dialog_title).toString());
				manager.checkUpdate();
			}
		});
		
		mOfficalButton = (RelativeLayout) findViewById(R.id.offical);
		mOfficalButton.setOnClickListener(onClickListener);
		
		mTitleText = (TextView) findViewById(R.id.topTitle);
		mTitleText.setText(getText(R.string.about));
		mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
		mBackButton = (ImageView) findViewById(R.id.backButton);
		// The top layout shares this listener but has no case in its switch, so taps on it fall to
		// default and do nothing.
		mTopLayout.setOnClickListener(onClickListener);
		mBackButton.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.offical:
				Intent officalIntent = new Intent(AboutActivity.this,WebActivity.class);
				String officalUrl = "http://" + getString(R.string.offical_web_name);
				officalIntent.putExtra("extra_url",officalUrl);
				officalIntent.putExtra("extra_title",getText(R.string.view_site));
				startActivity(officalIntent);
				break;
			case R.id.backButton:
				onBackPressed();
				break;
			default:
					break;
			}
			
		}
	};
	

	/**
	 * Built without a Looper argument, so it binds to the thread creating the activity; every
	 * message closes the dialog, and only the connect-failure code adds a toast.
	 */
	private Handler mUiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(mProgressDialog!=null){
				mProgressDialog.cancel();
			}
			// -1001: network timeout
			if(msg.what == Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR){
				ToastUtils.showTextToast(AboutActivity.this, R.string.net_connect_out);
			}
		};
	};

	//MobClickAgent
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Keeps one dialog for the activity's life, built with the first context passed, and shows it
	 * only when hidden, so repeated taps update the message instead of stacking dialogs.
	 */
	public void showProgressDialog(Context context, String msg, String title) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage(msg);
		}
		mProgressDialog.setMessage(msg);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
}
