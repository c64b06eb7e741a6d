/*
 * Lets the user change either a nickname or a signature from the same screen, depending on the
 * boolean extra "edit_signature". onCreate sets the title and hint for that mode and, for
 * signatures, makes the input taller. The save button sends the non-empty text to
 * UserHelper.editUserInfo, in the first slot for a nickname or the fourth slot for a signature,
 * together with mUiHandler. mUiHandler reads the mIsEditSignature flag set in onCreate to choose
 * the success toast, and for nicknames it also records "nick_name_has_set" in SharePersistent.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.data.UserHelper;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.util.AnimUtils;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 编辑昵称 Activtiy
 * 
 */
public class EditNickNameActivity extends Activity {

	private static final String TAG = "EditNickNameActivity";

	private EditText mNickNameEditText;

	private TextView mTopTitle;

	private Button mSaveButton;

	private RelativeLayout mTopLayout;

	private ImageView mBackButton;
	// 用户是否在编辑签名值

	private boolean mIsEditSignature;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_nick_name);
		ActivityManager.getInstance().addActivity(this);
		mNickNameEditText = (EditText) findViewById(R.id.editText);
		mTopTitle = (TextView) findViewById(R.id.topTitle);
		mSaveButton = (Button) findViewById(R.id.saveButton);
		mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
		mBackButton = (ImageView) findViewById(R.id.backButton);
		mBackButton.setOnClickListener(onClickListener);
		mTopLayout.setOnClickListener(onClickListener);
		// Without extras mIsEditSignature stays false and the title and hint keep whatever the
		// layout defines, but saving still goes down the nickname path.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIsEditSignature = bundle.getBoolean("edit_signature");
			if (mIsEditSignature) {
				mTopTitle.setText(getText(R.string.signatue_title));
				mNickNameEditText.setHint(getText(R.string.siganture_editext_hint));
				// The cast requires the EditText's parent to be a LinearLayout, otherwise it
				// throws ClassCastException. The height of 200 is in pixels, since LayoutParams
				// sizes are pixels.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mNickNameEditText.getLayoutParams();
				linearParams.height = 200;
				mNickNameEditText.setLayoutParams(linearParams);
			} else {
				mTopTitle.setText(getText(R.string.edit_nick_name));
				mNickNameEditText.setHint(getText(R.string.edit_nick_name_hint));
			}
		}

		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String nickName = mNickNameEditText.getText().toString();
				// Only an exactly empty field is rejected, with a shake and no request. Text made
				// only of spaces passes this check and is sent as it is.
				if (nickName.equals("")) {
					mNickNameEditText.startAnimation(AnimUtils.loadShakeAnimation(EditNickNameActivity.this));
				} else {
					try {
						if (mIsEditSignature) {
							// The order of arguments matters: a signature goes in the fourth
							// position and a nickname in the first. The other fields are passed as
							// empty strings.
							UserHelper.editUserInfo(EditNickNameActivity.this, "", "", "", nickName, mUiHandler);
						} else {
							UserHelper.editUserInfo(EditNickNameActivity.this, nickName, "", "", "", mUiHandler);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Shared by the back arrow and the whole top bar, so a tap anywhere on the bar leaves the
	 * screen.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.backButton:
			case R.id.topLayout:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created during field initialisation with the no-argument constructor, so it is tied to the
	 * looper of the thread that builds the activity.
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ToastUtils.cancelProgressDialog(EditNickNameActivity.this);
			// Any text carried in msg.obj is shown first, so a server message and the success
			// toast below can both appear.
			if (msg.obj != null) {
				String strInfo = msg.obj.toString();
				ToastUtils.showTextToast(EditNickNameActivity.this, strInfo);
			}
			// The nickname-set flag is written only on this success code and only in nickname
			// mode. Signature edits never touch it.
			if (msg.what == Constant.Message.MESSAGE_SET_NAME_SUCCESS) {
				if (mIsEditSignature) {
					ToastUtils.showTextToast(EditNickNameActivity.this, R.string.edit_signature_success_hint);
				} else {
					ToastUtils.showTextToast(EditNickNameActivity.this, R.string.edit_nick_name_success);
					// 修改昵称成功后标记...
					SharePersistent.getInstance().put(EditNickNameActivity.this, "nick_name_has_set", true);
				}
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so the analytics library can time each
		// visit to the screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
