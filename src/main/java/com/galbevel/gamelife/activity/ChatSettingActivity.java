/*
 * Shows and edits the settings of one game role's group chat: the group name, a row of member
 * avatars with the member total, a nickname display switch, a new-message push switch, clearing
 * the group's local history, and quitting the group. The group and role identifiers come from
 * intent extras during setup and are kept in fields that every later action reuses. Local tables
 * are read directly, while the push switch and quitting go through asynchronous HTTP requests
 * whose callbacks post Message objects to mUIHandler. That handler hides the progress dialog,
 * shows toasts and updates views. GroupMemberHelper is also handed the handler, and a member-fetch
 * success message makes it rebuild the avatar grid.
 */
package com.galbevel.gamelife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.adapter.ImageAdapter;
import com.galbevel.gamelife.data.GroupMemberHelper;
import com.galbevel.gamelife.db.GroupDBT;
import com.galbevel.gamelife.db.GroupMemberDBT;
import com.galbevel.gamelife.db.MessageDBT;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.model.GroupEntity;
import com.galbevel.gamelife.model.GroupMemberVO;
import com.galbevel.gamelife.model.MessageEntity;
import com.galbevel.gamelife.net.AsyncHttpRunner;
import com.galbevel.gamelife.util.AlertDialog;
import com.galbevel.gamelife.util.DensityUtil;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The getGroupDBT, getGroupMemberDBT and getMessageDBT accessors used below come from
 * BaseMessageDBActivity.
 */
public class ChatSettingActivity extends BaseMessageDBActivity{
	private final static String TAG = "ChatSettingActivity";
	private TextView mTopTitle, mGroupName, mGroupMemberTotalText,mRoelNameText;
	private RelativeLayout mClearMessage, mGroupMemberLayout;
	private ImageView mEditButton, mBackButton,  mNewMessageSwitch;
	private GridView mGridView;
	private CheckBox mNickNameSwtich;
	private Button mQuitGroupButton;
	private List<String> mDataList;
	/**
	 * Filled from intent extras in initGridViewColumn and left null when the intent has no extras.
	 * mUid comes from the "uid" extra, while clearing history and the network calls read "uid"
	 * from SharePersistent instead.
	 */
	private String groupId, gameType, zoneId, mUid,mRoleName, mRoleId;
	// value sent as "switch_on" on the next toggle: 0 while switched on, 1 while switched off
	private int isNewMessageSwitch = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_setting);
		// Registers this screen with the shared ActivityManager before any views are bound.
		ActivityManager.getInstance().addActivity(this);
		// Must come after setContentView, because every findViewById in bindView needs the
		// inflated chat_setting layout.
		bindView();
	}

	private void bindView() {
		mTopTitle = (TextView) findViewById(R.id.topTitle);
		mEditButton = (ImageView) findViewById(R.id.editButton);
		mBackButton = (ImageView) findViewById(R.id.backButton);
		mQuitGroupButton = (Button) findViewById(R.id.exitButton);
		mQuitGroupButton.setOnClickListener(onClickListener);
		mBackButton.setOnClickListener(onClickListener);
		// The shared title bar's edit button has no use on this screen, so it is hidden.
		mEditButton.setVisibility(View.GONE);
		mClearMessage = (RelativeLayout) findViewById(R.id.clearMessageLayout);
		mClearMessage.setOnClickListener(onClickListener);
		mGroupMemberLayout = (RelativeLayout) findViewById(R.id.groupMemberLayout);
		mGroupMemberLayout.setOnClickListener(onClickListener);
		mGroupName = (TextView) findViewById(R.id.groupName);
		mTopTitle.setText(getText(R.string.chat_setting));
		mRoelNameText = (TextView) findViewById(R.id.nickName);
		mNickNameSwtich = (CheckBox) findViewById(R.id.nickname_switch);
		mNewMessageSwitch = (ImageView) findViewById(R.id.newMessageSwitch);
		mGridView = (GridView) findViewById(R.id.gridView);
		mGroupMemberTotalText = (TextView) findViewById(R.id.groupMemberTotalText);
		// initGridViewColumn restores the checkbox state before switchHandle attaches its
		// listener. Because of that order, the restore does not fire onCheckedChanged and write
		// the same value straight back to preferences.
		initGridViewColumn();
		switchHandle();
	}

	private void initGridViewColumn() {
		Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
        	groupId = bundle.getString("extra_group_id");
        	zoneId = bundle.getString("extra_zone_id");
        	gameType = bundle.getString("extra_game_type");  
        	mRoleName = bundle.getString("extra_role_name");
        	mRoleId = bundle.getString("extra_role_id");
        	mUid = bundle.getString("uid"); 
        	GroupDBT groupDBT = getGroupDBT();
        	// The group row is looked up by the uid extra together with group, game type and zone.
        	GroupEntity groupEntity = groupDBT.queryGroup(mUid, groupId, gameType, zoneId);
        	String groupName = groupEntity.getGroupName();
        	GiantLog.d(TAG, " groupName:" + groupName + "mRoleId:" + mRoleId + "roleName:" + mRoleName);
        	mGroupName.setText(groupName);
			// The grid is first drawn from the local member table. The server fetch that follows
			// can redraw it later through mUIHandler.
			initalGridData();
			GroupMemberHelper.getGroupMember(this, gameType, zoneId, groupId, mRoleId, mRoleName, mUIHandler);
        }
        mRoelNameText.setText(mRoleName);
        SharePersistent sharePersistent = SharePersistent.getInstance();
        // The stored flag defaults to true, so on first run the nickname switch starts checked.
        if(sharePersistent.getBoolean(this, "nick_name_switch_is_checked", true)) {
        	mNickNameSwtich.setChecked(true);
        } else {
        	mNickNameSwtich.setChecked(false);
        }
        // This also defaults to on. isNewMessageSwitch is set to the opposite request: 0 while on,
        // so the next tap asks the server to turn pushes off.
        if(sharePersistent.getBoolean(this, "new_message_switch_checked",true)) {
        	mNewMessageSwitch.setImageResource(R.drawable.check_on);
        	isNewMessageSwitch = 0;
        } else {
        	mNewMessageSwitch.setImageResource(R.drawable.check_off);
        	isNewMessageSwitch = 1;
        }
	}

	/**
	 * Called at startup and again after each successful member fetch. Each call re-reads both
	 * member queries, builds a new ImageAdapter and replaces the item click listener.
	 */
	private void initalGridData() {
    	DisplayMetrics dMetrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
    	// For example, if DensityUtil.px2dip returns 360, size is 360 / 60 = 6. Integer division
    	// makes any width under 60 give 0.
    	int screeenWidth = DensityUtil.px2dip(this, dMetrics.widthPixels);
    	// number of member avatars shown, one per 60dp of screen width
    	int size = screeenWidth / 60;
		GroupMemberDBT groupMemberDBT = getGroupMemberDBT();
		// The four-argument query takes the avatar count as a String, and its result feeds the
		// grid. The three-argument query below is used only for its size, the member total.
		mDataList = groupMemberDBT.queryGroupMember(groupId, gameType, zoneId, String.valueOf(size));
		GiantLog.d(TAG, " size" + size + "mdata list size;" + mDataList.size() +"groupId:" + groupId);
		List<GroupMemberVO> memberList = groupMemberDBT.queryGroupMember(groupId, gameType, zoneId);
		int totalMember = memberList.size();
		// The total is put into the group_member_total_hip_text format string.
		mGroupMemberTotalText.setText(String.format(getString(R.string.group_member_total_hip_text), totalMember));
        ImageAdapter imageAdapter = new ImageAdapter(this, mDataList);
        mGridView.setAdapter(imageAdapter);
        // Tapping any avatar opens the full member list with the same extras as the member row.
        // The tapped position is not used.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				Intent intent = new Intent(ChatSettingActivity.this, GroupMemberActivity.class);
				intent.putExtra("extra_group_id", groupId);
				intent.putExtra("extra_game_type", gameType);
				intent.putExtra("extra_zone_id", zoneId);
				intent.putExtra("extra_role_id", mRoleId);
				intent.putExtra("extra_role_name", mRoleName);
				startActivity(intent);
			}
		});
	}

	private void switchHandle() {
		mNickNameSwtich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// The nickname switch is only saved locally; no request is sent.
				SharePersistent.getInstance().put(ChatSettingActivity.this, "nick_name_switch_is_checked", isChecked);
			}
		});
		mNewMessageSwitch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Sends the current pending value. The field changes only in mUIHandler after the
				// server reports success, so a failed request leaves the icon and the value as
				// they were.
				messageSwitchHandler(isNewMessageSwitch);
			}
		});
	}
	
	/**
	 * Serves the clear-history row, back button, member row and quit button registered in
	 * bindView, choosing the action by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
            int id = view.getId();
            switch (id) {
            case R.id.clearMessageLayout:
                clearMessage();
    			break;
            case R.id.backButton:
            	onBackPressed();
            	break;
            case R.id.groupMemberLayout:
            	Intent intent = new Intent(ChatSettingActivity.this, GroupMemberActivity.class);
            	intent.putExtra("extra_role_name", mRoleName);
            	intent.putExtra("extra_role_id", mRoleId);
            	intent.putExtra("extra_group_id", groupId);
            	intent.putExtra("extra_game_type", gameType);
            	intent.putExtra("extra_zone_id", zoneId);
            	startActivity(intent);
            	break;
            case R.id.exitButton:
            	exitGroupHint();
            	break;
            default:
            	break;
            }
		}
	};
	

	/**
	 * Asks for confirmation, then deletes this group's stored messages for the uid kept in
	 * SharePersistent. Cancel only dismisses the dialog.
	 */
	private void clearMessage() {
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setMessage(R.string.clear_message_hint);
		dialog.setTitle(R.string.dialog_title);
		dialog.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				MessageDBT messageDBT = getMessageDBT();
				String uid = SharePersistent.getInstance().get(ChatSettingActivity.this, "uid");
				GiantLog.d(TAG, " uid:" + uid);
				boolean isdeleteStatus = messageDBT.clearHistoryDataByGroup(uid, groupId, gameType, zoneId);
				// Only when the delete reports success are the shared MessageEntity's time and id
				// reset to null and the success toast shown; a false result gives no feedback.
				if(isdeleteStatus) {
					MessageEntity.getInstance().setMsgTime(null);
					MessageEntity.getInstance().setMsgId(null);
					ToastUtils.showTextToast(ChatSettingActivity.this, R.string.clear_message_success);
				}
			}
		});
		dialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialog.dismissDialog();
			}
		});
		dialog.showDialog();
	}
	
	/**
	 * Created without a Looper on the activity's thread, so the HTTP callbacks' messages are
	 * handled there. Every message first toasts obj if set and closes the progress dialog,
	 * whatever its what. Server errors set only obj, so they produce just that toast.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.obj!= null) {
				ToastUtils.showTextToast(ChatSettingActivity.this, msg.obj.toString());
			}
			ToastUtils.cancelProgressDialog(ChatSettingActivity.this);
			switch (msg.what) {
			case Constant.Message.MESSAGE_GET_GROUP_MEMBER_SUCCESS:
				initalGridData();
				break;
			case Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR:
				ToastUtils.showTextToast(ChatSettingActivity.this,R.string.net_connect_out);
				break;
			case Constant.Message.MESSAGE_QUIT_GROUP_SUCCESS:
				ToastUtils.showTextToast(ChatSettingActivity.this,R.string.quit_group_success);
				// Opens the home screen after quitting; this activity is not finished here.
				Intent intent = new Intent(ChatSettingActivity.this, MainHomeActivity.class);
				startActivity(intent);
				break;
			case Constant.Message.MESSAGE_SWITCH_SUCCESS:
				// arg1 is the switch_on value that was sent. For example, starting switched on,
				// the field holds 0, so a tap sends 0. On success arg1 is 0, which takes the else
				// branch: the icon turns off, the field becomes 1 and false is stored.
				if(msg.arg1 == 1) {
					ToastUtils.showTextToast(ChatSettingActivity.this, R.string.message_switch_on_success_hint);
					mNewMessageSwitch.setImageResource(R.drawable.check_on);
					isNewMessageSwitch = 0;
					SharePersistent.getInstance().put(ChatSettingActivity.this, "new_message_switch_checked",true);
				} else {
					ToastUtils.showTextToast(ChatSettingActivity.this, R.string.message_switch_off_success_hint);
					mNewMessageSwitch.setImageResource(R.drawable.check_off);
					isNewMessageSwitch = 1;
					SharePersistent.getInstance().put(ChatSettingActivity.this, "new_message_switch_checked",false);
				}
				break;
			}
		}
	};
	
	
	/**
	 * Same confirm/cancel dialog pattern as clearMessage; only confirming calls quitGroup.
	 */
	private void exitGroupHint() {
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setMessage(R.string.exit_group_hint);
		dialog.setTitle(R.string.dialog_title);
		dialog.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				quitGroup();
			}
		});
		dialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialog.dismissDialog();
			}
		});
		dialog.showDialog();
	}
	
	/**
	 * Shows a progress dialog that mUIHandler closes on whatever message the request produces.
	 * Credentials come from SharePersistent, and the role and group come from the extras fields.
	 */
	private void quitGroup() {
		ToastUtils.showProgressDialog(this, R.string.progress_dialog_message);
		String baseUrl = "http://service.chatapp.example/game/group/quitGroup";
		String udid = SharePersistent.getInstance().get(this, "udid");
		String uid = SharePersistent.getInstance().get(this, "uid");
		String inner_token = SharePersistent.getInstance().get(this, "inner_token");
		Map<String,String> paraMap = new HashMap<String, String>();
		paraMap.put("udid", udid);
		paraMap.put("uid", uid);
		paraMap.put("inner_token", inner_token);
		paraMap.put("char_id", mRoleId);
		paraMap.put("group_id", groupId);
		paraMap.put("game_type", gameType);
		paraMap.put("zone_id", zoneId);
		String url = HttpParames.generateHttpGetUrl(baseUrl, paraMap);
		GiantLog.d(TAG, " quit Group url:" + baseUrl);
		AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(this, url);
		asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
			
			@Override
			public void textLoaded(String response) {
				GiantLog.d(TAG, " response after unread message:" + response);
		    	try {
		    		JSONObject jsonObject = new JSONObject(response);
		    		Message message = mUIHandler.obtainMessage();
		    		int code = jsonObject.getInt("code");
		    		// A nonzero code posts strInfo for a toast. Malformed JSON or a missing "code"
		    		// or "strInfo" key lands in the catch and is reported as a connection failure.
		    		if(code != 0) {
		    			message.obj = jsonObject.getString("strInfo");
		    			message.sendToTarget();
		    		} else {
		    			// Local group, message and member rows are removed before the success
		    			// message is posted, so the home screen opens without this group's data.
		    			quitGroupLocalHandle();
		    			mUIHandler.sendEmptyMessage(Constant.Message.MESSAGE_QUIT_GROUP_SUCCESS);
		    		}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    		mUIHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
		    	}
			}
			
			@Override
			public void onError(Exception e) {
				mUIHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
			}
		});
	}

	/**
	 * switchStatus becomes the switch_on parameter, where 1 asks for pushes on and 0 for off.
	 * Responses are parsed the same way as in quitGroup.
	 */
	private void messageSwitchHandler(final int switchStatus) {
		ToastUtils.showProgressDialog(this, R.string.progress_dialog_message);
		String baseUrl = "http://service.chatapp.example/game/group/switchPushMsg";
		String udid = SharePersistent.getInstance().get(this, "udid");
		String uid = SharePersistent.getInstance().get(this, "uid");
		String inner_token = SharePersistent.getInstance().get(this, "inner_token");
		Map<String,String> paraMap = new HashMap<String, String>();
		paraMap.put("udid", udid);
		paraMap.put("uid", uid);
		paraMap.put("inner_token", inner_token);
		paraMap.put("group_id", groupId);
		paraMap.put("game_type", gameType);
		paraMap.put("zone_id", zoneId);
		paraMap.put("switch_on", String.valueOf(switchStatus));
		String url = HttpParames.generateHttpGetUrl(baseUrl, paraMap);
		GiantLog.d(TAG, "switch message " + baseUrl);
		AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(this, url);
		asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
			
			@Override
			public void textLoaded(String response) {
				GiantLog.d(TAG, " response after switch  message:" + response);
		    	try {
		    		JSONObject jsonObject = new JSONObject(response);
		    		Message message = mUIHandler.obtainMessage();
		    		int code = jsonObject.getInt("code");
		    		if(code != 0) {
		    			message.obj = jsonObject.getString("strInfo");
		    			message.sendToTarget();
		    		} else {
		    			// The requested value travels in arg1 so that the handler knows which
		    			// state the server just confirmed.
		    			message.arg1 = switchStatus;
		    			message.what = Constant.Message.MESSAGE_SWITCH_SUCCESS;
		    			message.sendToTarget();
		    		}
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    		mUIHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
		    	}
			}
			
			@Override
			public void onError(Exception e) {
				mUIHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
			}
		});
		
	}
	
	/**
	 * Clears the group row, the stored message history for the SharePersistent uid, and the member
	 * rows. All three are keyed by groupId, gameType and zoneId.
	 */
	private void quitGroupLocalHandle() {
		GroupDBT groupDBT = getGroupDBT();
		groupDBT.clearGroupData(groupId, gameType, zoneId);
		MessageDBT messageDBT = getMessageDBT();
		messageDBT.clearHistoryDataByGroup(SharePersistent.getInstance().get(this, "uid"), groupId, gameType, zoneId);
		GroupMemberDBT groupMemberDBT = getGroupMemberDBT();
		groupMemberDBT.clearGroupMemberData(groupId, gameType, zoneId);
	}
}
