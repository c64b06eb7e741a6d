/*
 * Shows the feedback conversation held by the Umeng FeedbackAgent as a plain text list and lets
 * the user post a new message. onCreate creates the agent and binds an ArrayAdapter directly to
 * mReplies, so refreshReplyList only has to refill that list and notify the adapter. Sending adds
 * the text to the agent, calls sync and then rebuilds the list from the agent's reply list. The
 * activity registers with ActivityManager so that a later exit() finishes it, and it reports pause
 * and resume to MobclickAgent.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.util.GiantLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈会话
 */
public class ConversationActivity extends Activity {

	private static final String TAG = "ConversationActivity";

	private FeedbackAgent mAgent;
	private ListView mReplyListView;
	private EditText mReplyContent;
	private Button mSendButton;
	private Button mBackButton;
	/**
	 * Backing list shared with mAdapter. It is refilled in place rather than replaced, because the
	 * adapter holds this same instance.
	 */
	private List<String> mReplies = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		ActivityManager.getInstance().addActivity(this);

		mAgent = new FeedbackAgent(this);

		mReplyListView = (ListView) findViewById(R.id.umeng_fb_reply_list);
		mReplyContent = (EditText) findViewById(R.id.umeng_fb_reply_content);
		mSendButton = (Button) findViewById(R.id.umeng_fb_send);
		mBackButton = (Button) findViewById(R.id.umeng_fb_back);

		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mReplies);
		mReplyListView.setAdapter(mAdapter);

		mSendButton.setOnClickListener(onClickListener);
		mBackButton.setOnClickListener(onClickListener);

		// Fill the list once at start, so earlier messages show before anything new is sent.
		refreshReplyList();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.umeng_fb_send:
				// The text is trimmed first, so blank or whitespace-only input sends nothing and
				// leaves the box unchanged.
				String content = mReplyContent.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					return;
				}
				GiantLog.d(TAG, "send feedback:" + content);
				mAgent.addUserReply(content);
				mAgent.sync();
				// The box is emptied and the list rebuilt, so the newly added reply appears as the
				// last row.
				mReplyContent.setText("");
				refreshReplyList();
				break;
			case R.id.umeng_fb_back:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * the user's messages and the replies, oldest first
	 */
	private void refreshReplyList() {
		mReplies.clear();
		for (FeedbackAgent.Reply reply : mAgent.getReplyList()) {
			// Developer replies get the localized reply prefix: a reply "ok" shows as that prefix
			// followed by ": ok". The user's own messages are shown bare.
			if (FeedbackAgent.TYPE_DEV_REPLY.equals(reply.type)) {
				mReplies.add(getString(R.string.reply) + ": " + reply.content);
			} else {
				mReplies.add(reply.content);
			}
		}
		mAdapter.notifyDataSetChanged();
		// Scroll to the newest, last row.
		mReplyListView.setSelection(mReplies.size() - 1);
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
}
