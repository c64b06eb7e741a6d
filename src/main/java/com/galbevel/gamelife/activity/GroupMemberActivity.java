/*
 * Shows one group's members from the local database, filtered by the group, game type and zone ids
 * read from the launching intent's extras. The refresh button passes those ids and mUiHanler to
 * GroupMemberHelper. When the handler gets a success message, it queries the database table again.
 * Tapping the title or arrow opens a popup that switches between all members and online members
 * only. That choice is kept in isOnLineOnLy and applied on every later refresh. Tapping a member
 * opens the user's own profile when the member's uid matches the stored "uid", and another user's
 * profile otherwise.
 */
package com.galbevel.gamelife.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.adapter.GroupMemberAdapter;
import com.galbevel.gamelife.data.GroupMemberHelper;
import com.galbevel.gamelife.db.GroupMemberDBT;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.model.GroupMemberVO;
import com.galbevel.gamelife.util.AndroidUtil;
import com.galbevel.gamelife.util.DensityUtil;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends BaseMessageDBActivity
{
	private final static String TAG ="GroupMemberActivity";
	private TextView mTopTitle;
	private ImageView mBackButton;
	private ImageView mEditButton;
	private ImageView mSelectArrow;
	private ListView mListView;
	private PopupWindow mSelectWindow;
	private View mPopView;
	private String gameType;
	private String zoneId;
	private String groupId;
	private String mRoleId;
	private String mRoleName;
	private GroupMemberAdapter mAdapter;
	// 是否只看在线 好友
	private boolean isOnLineOnLy = false;
	// 是否看所有
	private boolean isViewAll = true;
	/**
	 * Backs the adapter and is indexed by item clicks. Each refresh swaps in a new list together
	 * with a new adapter built on it, so list positions always match this field.
	 */
	private List<GroupMemberVO> mDataArrays = new ArrayList<GroupMemberVO>();;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_member);
		ActivityManager.getInstance().addActivity(this);
		bindView();
		initalData();
	}

	private void bindView()
	{
		mListView = (ListView) findViewById(R.id.memberListView);
		mTopTitle = (TextView) findViewById(R.id.topTitle);
		mBackButton = (ImageView) findViewById(R.id.backButton);
		mEditButton = (ImageView) findViewById(R.id.editButton);
		mSelectArrow = (ImageView) findViewById(R.id.selectArrow);
		mBackButton.setOnClickListener(onClickListener);
		mEditButton.setOnClickListener(onClickListener);
		mSelectArrow.setOnClickListener(onClickListener);
		mTopTitle.setOnClickListener(onClickListener);
	}

	private void initalData()
	{
		mTopTitle.setText(getText(R.string.group_member));
		mEditButton.setImageResource(R.drawable.btn_refresh);
		mEditButton.setVisibility(View.VISIBLE);
		// With no extras, all ids stay null and the query below still runs with null filters.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			gameType = bundle.getString("extra_game_type");
			zoneId = bundle.getString("extra_zone_id");
			groupId = bundle.getString("extra_group_id");
			mRoleId = bundle.getString("extra_role_id");
			mRoleName = bundle.getString("extra_role_name");
			GiantLog.d(TAG," gameType:"+gameType+"zoneId:"+zoneId+"groupid:"+groupId+"roleId:"+mRoleId+"mRoleName"+mRoleName);
		}
		GroupMemberDBT groupMemberDBT = getGroupMemberDBT();
		mDataArrays = groupMemberDBT.queryGroupMember(groupId, gameType, zoneId);
		mAdapter = new GroupMemberAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position maps straight into mDataArrays because the current adapter was
				// built over this same list.
				String uid = mDataArrays.get(position).getUid();
				String loacalUid = SharePersistent.getInstance().get(GroupMemberActivity.this, "uid");
				String nickName = mDataArrays.get(position).getTitle();
				String roleName = mDataArrays.get(position).getContent();
				GiantLog.d(TAG," uid:"+uid+"loacalUid:"+loacalUid);
				// The stored "uid" is written as the decrypted uid during login validation. A
				// match opens the own-profile screen with no extras; any other member gets
				// nickname, role name and uid passed along.
				if(uid.equals(loacalUid))
				{
					Intent intent = new Intent(GroupMemberActivity.this,UserInfoActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(GroupMemberActivity.this,ViewOtherInfoActivity.class);
					intent.putExtra("nick_name", nickName);
					intent.putExtra("extra_role_name", roleName);
					intent.putExtra("uid", uid);
					startActivity(intent);
				}
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			int id = view.getId();
			switch (id)
			{
				case R.id.backButton:
					onBackPressed();
					break;
				case R.id.editButton:
					// Only hands the request and mUiHanler to the helper. The visible list changes
					// when MESSAGE_GET_GROUP_MEMBER_SUCCESS reaches the handler.
					GroupMemberHelper.getGroupMember(GroupMemberActivity.this,gameType,zoneId,groupId,mRoleId,mRoleName,mUiHanler);
					break;
				case R.id.selectArrow:
				// Both the title and the arrow open the same popup, anchored to the arrow.
				case R.id.topTitle:
					popSelectWindow(mSelectArrow);
					break;
			}
		}
	};

	private Handler mUiHanler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// A message carrying obj is toasted before the switch runs, so even a success message
			// with text shows that text.
			if (msg.obj != null)
			{
				ToastUtils.showTextToast(GroupMemberActivity.this, msg.obj.toString());
			}
			switch (msg.what)
			{
				// group member list has been refreshed
				case Constant.Message.MESSAGE_GET_GROUP_MEMBER_SUCCESS:
					// Reloads with whichever filter the popup last selected, so a refresh does not
					// reset the user's choice.
					if (isOnLineOnLy)
					{
						refreshOnLineData();
					}
					else
					{
						refreshData();
					}
					break;
				case Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR:
					ToastUtils.showTextToast(GroupMemberActivity.this, R.string.net_connect_out);
					break;
			}
		}
	};
	private void refreshData()
	{
		GroupMemberDBT groupMemberDBT = getGroupMemberDBT();
		// Empties the list the old adapter still holds before the new query result and a new
		// adapter replace it.
		mDataArrays.clear();
		mDataArrays = groupMemberDBT.queryGroupMember(groupId, gameType, zoneId);
		mAdapter = new GroupMemberAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Reads only online members. The old list is replaced without being cleared.
	 */
	private void refreshOnLineData()
	{
		GroupMemberDBT groupMemberDBT = getGroupMemberDBT();
		mDataArrays = groupMemberDBT.queryGroupOnLineMember(groupId, gameType, zoneId);
		mAdapter = new GroupMemberAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 菜单弹出框事件
	 */
	private void popSelectWindow(View parent)
	{
		// Screen width sets the popup's size and position: half the width wide, shifted a quarter
		// in, so it sits centred. For example, 1080 px gives a 540 px popup at x = 270.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		// The popup and its row listeners are built once and reused. By the time a row can be
		// tapped, mSelectWindow is already assigned, so the dismiss calls in the listeners can
		// rely on it.
		if (mSelectWindow == null)
		{
			LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPopView = lay.inflate(R.layout.group_member_order_select, null);
			LinearLayout topLayout = (LinearLayout) mPopView.findViewById(R.id.topLayout);
			LinearLayout secondLayout = (LinearLayout) mPopView.findViewById(R.id.secondLayout);
			topLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Top row switches to online-only mode and reloads.
					isOnLineOnLy = true;
					refreshOnLineData();
					mSelectWindow.dismiss();
				}
			});
			secondLayout.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Second row switches back to all members.
					isViewAll = true;
					isOnLineOnLy = false;
					refreshData();
					mSelectWindow.dismiss();
				}
			});
			// Fixed height of 110 dp, converted to pixels for this screen.
			int height =DensityUtil.dip2px(this,110);
			mSelectWindow = new PopupWindow(mPopView, widthPixels / 2, height);

		}
		// Focusable, outside-touchable and with a background drawable set, the popup closes when
		// the user taps outside it.
		mSelectWindow.setFocusable(true);
		mSelectWindow.setOutsideTouchable(true);
		mSelectWindow.setBackgroundDrawable(new BitmapDrawable());
		int stausBarHeight = AndroidUtil.getStatusHeight(this);
		int yHeight = DensityUtil.dip2px(this, 44);
		// Placed from the top-left corner, 44 dp below the status bar.
		mSelectWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, widthPixels / 4, stausBarHeight + yHeight);
	}

}
