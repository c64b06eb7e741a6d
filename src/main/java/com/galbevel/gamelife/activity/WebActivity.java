/*
 * Shows a web page whose URL and title come from the launching intent's extras, inside a WebView
 * with JavaScript and zoom enabled. Every link the page follows is loaded in the same WebView
 * through loadUrl, which first posts a message that shows the progress dialog; the chrome client
 * posts another at 100% progress that cancels it. The back key walks back through the WebView
 * history before leaving the activity. Analytics sessions are reported in onResume and onPause.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.net.HttpURLConnectionHelper;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends Activity {
	private static final String TAG = "WebActivity";
	private WebView mWebView;
	private TextView mTitleText;
	private RelativeLayout mTopLayout;
	private ImageView mBackButton;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		ActivityManager.getInstance().addActivity(this);
		bindView();
		initial();
	}

	private void bindView() {
		mTitleText = (TextView) findViewById(R.id.topTitle);
		mWebView = (WebView) findViewById(R.id.webview);
		mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
		mBackButton = (ImageView) findViewById(R.id.backButton);
		
		// Tapping the title bar has the same effect as the back button.
		mTopLayout.setOnClickListener(onClickListener);
		mBackButton.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int id=v.getId();
			if(id==R.id.topLayout||id==R.id.backButton){
				onBackPressed();
			}
			
		}
		
	};
	
	@Override
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        }
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	
	private void initial() {
		
		// Without a network only a toast is shown; the page load below still runs.
		if(!HttpURLConnectionHelper.isNetWorkAvailable(this)){
			ToastUtils.showTextToast(this, R.string.network_not_avaiable);
		}
		GiantLog.d(TAG, "initial setting");
		String url = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString("extra_url");
			String title = bundle.getString("extra_title");
			mTitleText.setText(title);
		}
		WebSettings webSettings = mWebView.getSettings();
		
		mWebView.requestFocus();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setFocusable(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);	
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				GiantLog.d(TAG, "shouldOverrideUrlLoading" + url);
				loadUrl(view, url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) { // 页面跳转结束
				GiantLog.d(TAG, "onPagefinished" + url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				GiantLog.d(TAG, "onPageStarted" + url);
			}
		});
		

		mWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only a full 100% closes the dialog; partial progress leaves it showing.
				if (newProgress == 100) {
					mUihandler.sendEmptyMessage(Constant.Message.MESSAGE_LOAD_SUCCESS_CODE);
				}  
				super.onProgressChanged(view, newProgress);
			}
			
		});
		
		loadUrl(mWebView, url);
	}

	private void loadUrl(WebView webView,String url) {
		// The show message is queued before loading starts, so it is handled before the completion
		// message posted later by the same load.
		mUihandler.sendEmptyMessage(Constant.Message.MESSAGE_DEFAULT_CODE);
		webView.loadUrl(url);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here: with history it goes back one page, otherwise it leaves
		// the activity; other keys use the default handling.
		boolean ret = true;
		GiantLog.d(TAG, "can goback:" + mWebView.canGoBack());
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	private Handler mUihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.Message.MESSAGE_LOAD_SUCCESS_CODE://关闭进度框
				if (mProgressDialog != null) {
					mProgressDialog.cancel();
				}
				break;
			
			case Constant.Message.MESSAGE_DEFAULT_CODE://显示进度框
				showProgressDialog(WebActivity.this, R.string.progress_dialog_message,R.string.dialog_title);
				break;
			
			}
			super.handleMessage(msg);
		};
	};
	
	public void showProgressDialog(Context context, int message, int title) {

		// No dialog is shown once the activity is finishing.
		if (!this.isFinishing()) {
			if (mProgressDialog == null) {
				// The dialog is built once and reused for every later load.
				mProgressDialog = new ProgressDialog(context);
				mProgressDialog.setMessage(context.getText(message));
			}
			mProgressDialog.setMessage(context.getText(message));
			// Dismissing before showing means each call ends with the dialog visible, whether or
			// not it was already shown.
			mProgressDialog.dismiss();
			if (!mProgressDialog.isShowing() ) {
				mProgressDialog.show();
			}
		}
	}
}
