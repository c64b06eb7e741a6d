/*
 * Base activity for screens that use the message, game, group and group-member tables. onCreate
 * fetches the four helpers through getInstance, subclasses reach them through the getters, and
 * onDestroy calls release on each one. A subclass must call super.onCreate before using any
 * getter, because the fields are null until then.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.os.Bundle;

import com.galbevel.gamelife.db.GameDBT;
import com.galbevel.gamelife.db.GroupDBT;
import com.galbevel.gamelife.db.GroupMemberDBT;
import com.galbevel.gamelife.db.MessageDBT;

public class BaseMessageDBActivity extends Activity {
	private MessageDBT mMessageDBT;
	private GameDBT mGameDBT;
	private GroupDBT mGroupDBT;
	private GroupMemberDBT mGroupMemberDBT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMessageDBT = MessageDBT.getInstance(this);
		mGameDBT = GameDBT.getInstance(this);
		mGroupDBT = GroupDBT.getInstance(this);
		mGroupMemberDBT = GroupMemberDBT.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMessageDBT.release();
		mGameDBT.release();
		mGroupDBT.release();
		mGroupMemberDBT.release();
	}

	public MessageDBT getMessageDBT() {
		return mMessageDBT;
	}

	public GroupMemberDBT getGroupMemberDBT() {
		return mGroupMemberDBT;
	}

	public GroupDBT getGroupDBT() {
		return mGroupDBT;
	}

	public GameDBT getGameDBT() {
		return mGameDBT;
	}
}
