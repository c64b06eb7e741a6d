/*
 * Gender picker in which the code "0" belongs to mailLayout and "1" to feMailLayout. init shows
 * the check mark for the value passed in the "sex_value" extra. Tapping a row sends that code as
 * the second argument to UserHelper.editUserInfo along with mUiHandler, then swaps the marks
 * straight away without waiting for a reply. mUiHandler closes the progress dialog, shows any text
 * it receives, and confirms success on MESSAGE_SET_NAME_SUCCESS.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.data.UserHelper;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/** 
 * 
 * 用户性别选择Activity
 * 
 */
public class EditSexActivity extends Activity {

	private RelativeLayout mailLayout;

	private RelativeLayout femailLayout;

	private TextView mTitleText;

	private RelativeLayout mTopLayout;

	private ImageView mBackButton;

	private ImageView mFemailSignImage;

	private ImageView mMailSignImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_sex);
		// bindView must run before init, because init writes to mTitleText and the sign images
		// that bindView looks up.
		bindView();
		ActivityManager.getInstance().addActivity(this);
		init();
	}

	private void bindView() {
		mTitleText = (TextView) findViewById(R.id.topTitle);
		mailLayout = (RelativeLayout) findViewById(R.id.mailLayout);
		femailLayout = (RelativeLayout) findViewById(R.id.feMailLayout);
		mMailSignImage = (ImageView) findViewById(R.id.mailSign);
		mFemailSignImage = (ImageView) findViewById(R.id.feMailSign);
		mailLayout.setOnClickListener(onClickListener);
		femailLayout.setOnClickListener(onClickListener);
		mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
		mBackButton = (ImageView) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(onClickListener);
		mTopLayout.setOnClickListener(onClickListener);
	}

	private void init() {
		mTitleText.setText(getText(R.string.edit_sex));
		if (getIntent().getExtras() != null) {
			// The comparison is with the string "0", so any other value shows the female mark.
			// Without extras, neither mark is made visible.
			if (getIntent().getExtras().getString("sex_value").equals("0")) {
				mMailSignImage.setVisibility(View.VISIBLE);
			} else {
				mFemailSignImage.setVisibility(View.VISIBLE);
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.mailLayout) {
				try {
					// The marks are changed only after editUserInfo returns normally. If it
					// throws, the catch skips the visibility lines and the old mark stays.
					UserHelper.editUserInfo(EditSexActivity.this, "", "0", "", "", mUiHandler);
					mMailSignImage.setVisibility(View.VISIBLE);
					mFemailSignImage.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.feMailLayout) {
				try {
					UserHelper.editUserInfo(EditSexActivity.this, "", "1", "", "", mUiHandler);
					mFemailSignImage.setVisibility(View.VISIBLE);
					mMailSignImage.setVisibility(View.INVISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (id == R.id.backButton || id == R.id.topLayout) {
				onBackPressed();
			}
		}
	};

	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ToastUtils.cancelProgressDialog(EditSexActivity.this);
			// Any text carried in msg.obj is toasted before the success check, so a server message
			// can appear next to the success toast.
			if (msg.obj != null) {
				String strInfo = msg.obj.toString();
				ToastUtils.showTextToast(EditSexActivity.this, strInfo);
			}
			// Gender updates reuse the name-update success code for their confirmation.
			if (msg.what == Constant.Message.MESSAGE_SET_NAME_SUCCESS) {
				ToastUtils.showTextToast(EditSexActivity.this, R.string.sex_set_success);
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the call in onResume so the analytics library sees each visit start and end.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
