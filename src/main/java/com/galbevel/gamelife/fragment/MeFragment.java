/*
 * Shows the signed-in user's profile page (account title, nickname, avatar, sex icon, level text
 * and upgrade hint) with a task list below and a logout button. Each onStart runs init, which
 * first paints values cached in SharePersistent, then shows the task list held by UserData and
 * asks the server for fresh profile data. Network callbacks never change views themselves; they
 * post Messages to mUiHandler, whose handleMessage calls refreshUserInfo or refreshTaskList. The
 * launch-app task is reported from onCreate until the "no_need_lauch_app" flag is set after
 * success, and logout clears that flag again.
 */
package com.galbevel.gamelife.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.activity.LoginActivity;
import com.galbevel.gamelife.activity.MainHomeActivity;
import com.galbevel.gamelife.activity.UserInfoActivity;
import com.galbevel.gamelife.adapter.TaskListAdapter;
import com.galbevel.gamelife.data.TaskHelper;
import com.galbevel.gamelife.data.UserData;
import com.galbevel.gamelife.data.UserHelper;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.image.ImageLoader;
import com.galbevel.gamelife.model.TaskVO;
import com.galbevel.gamelife.net.AsyncHttpRunner;
import com.galbevel.gamelife.util.AlertDialog;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.ListViewUtil;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.StringUtils;
import com.galbevel.gamelife.util.ToastUtils;
import com.galbevel.gamm.sdk.sso.des.DESManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment{
	
	private static final String TAG = "MeFragment";
	
	private ImageView mUserIco;
	private TextView mNickNameText;
	private TextView mTopTitle;
	private ImageView mBackButton;
	private ImageView mEditButton;

	private TextView mLevelText;
	private TextView mLevelUpgradeTip;
	private Button mExitButton;
	private ListView mListView;
	private ImageView mSexSign;
	private String mSex = "0";
	
	private boolean mNeedFinsishLauchApp = true;
	
	private RelativeLayout mUserInfoLayout;
	/**
	 * Starts empty and is replaced by UserData's list in initlaList and refreshTaskList; item
	 * clicks index into it, so it must be the same list the current adapter shows.
	 */
	private List<TaskVO> mTaskList = new ArrayList<TaskVO>();
	
	/**
	 * Assigned in initalUserInfo on every start.
	 */
	private ImageLoader mImageLoader;
	
	/**
	 * Shared listener that init attaches to mUserInfoLayout; only the user layout id is handled,
	 * and it opens UserInfoActivity.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.userLayout:
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(intent);
				break;
				
			}
		}
	};
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that builds the
	 * fragment; the HTTP callbacks reach the views only through it.
	 */
	private Handler mUiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// the reply came after the fragment left its activity
			if(!isAdded()){
				return;
			}
			
			// Any message that carries obj shows it as a toast before the switch; getUserInfo
			// sends the server's strInfo this way without setting what.
			if(msg.obj != null){
				ToastUtils.showTextToast(getActivity(), msg.obj.toString());
			}
			
			switch (msg.what) {
			// user info loaded from server
			case Constant.Message.MESSAGE_GET_USER_INFO_SUCCCESS:
				Bundle bundle = msg.getData();
				refreshUserInfo(bundle);
				break;
			// request failed or timed out
			case Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR:
				ToastUtils.cancelProgressDialog(getActivity());
				ToastUtils.showTextToast(getActivity(), R.string.net_connect_out);
				break;
			// task info loaded
			case Constant.Message.MESSAGE_GET_TASK_INFO_SUCCCESS:
				GiantLog.d(TAG, " refresh data success");
				refreshTaskList();
				break;
			// launch task finished, don't report it again
			case Constant.Message.MESSAGE_LAUCH_APP_SUCCESS:
				
				// Read back in onCreate, so later creations skip reporting the launch task.
				SharePersistent.getInstance().put(getActivity(), "no_need_lauch_app", true);
				break;
			default:
				break;
			}
			
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The task is reported only while the flag is unset; the handler sets it after success,
		// and logout resets it to false.
		if(!SharePersistent.getInstance().getBoolean(getActivity(), "no_need_lauch_app")){
			
			// Looked up in the host activity's view tree, not this fragment's, because onCreate
			// runs before onCreateView has inflated anything.
			ViewGroup rootLayout = (ViewGroup)getActivity().findViewById(R.id.toast_layout_root);
			TaskHelper.finishTask(getActivity(), String.valueOf(Constant.TaskId.LAUCH_APP),rootLayout ,mUiHandler);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the FragmentManager adds the returned view to the
		// container itself.
		View contentView = inflater.inflate(R.layout.me, container, false);
		
		mTopTitle = (TextView)contentView.findViewById(R.id.topTitle);
		
		mEditButton = (ImageView)contentView.findViewById(R.id.editButton);
		mBackButton = (ImageView)contentView.findViewById(R.id.backButton);
		
		mExitButton = (Button)contentView.findViewById(R.id.exitButton);
		
		mUserInfoLayout = (RelativeLayout)contentView.findViewById(R.id.userLayout);
		
		mListView = (ListView)contentView.findViewById(R.id.task_list_view);
		
		mUserIco = (ImageView)contentView.findViewById(R.id.userInfoIcon);
		mNickNameText = (TextView)contentView.findViewById(R.id.nickName);
		mLevelText = (TextView)contentView.findViewById(R.id.levelText);
		mLevelUpgradeTip = (TextView)contentView.findViewById(R.id.tipText);
		mSexSign = (ImageView)contentView.findViewById(R.id.sexImage);
		
		// The avatar opens the same page as the user layout.
		mUserIco.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position maps straight onto mTaskList because it is the list handed to the
				// adapter in refreshTaskList and no header rows are added.
				int taskId = mTaskList.get(position).getTaskId();
				int statues = mTaskList.get(position).getStatus();
				// only unfinished tasks lead to their page
				if(statues != 1 ){
					// A task id other than these two does nothing on click.
					switch (taskId) {
					case Constant.TaskId.SET_USER_INFO:
						Intent intent = new Intent(getActivity(), UserInfoActivity.class);
						startActivity(intent);
						break;
					case Constant.TaskId.SEND_MESSAGE:
						Intent sendMessageIntent = new Intent(getActivity(), MainHomeActivity.class);
						startActivity(sendMessageIntent);
						break;
					default:
						break;
					}
				}
				
			}
		});
		
		return contentView;
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to this fragment repaints the cached values and sends
		// the profile request again; the listeners set in init replace the earlier ones.
		init();
	}
	
	private void init(){
		// Only the title stays in the header bar.
		mBackButton.setVisibility(View.GONE);
		mEditButton.setVisibility(View.GONE);
		
		mExitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final AlertDialog alertDialog = new AlertDialog(getActivity());
				alertDialog.setTitle(getString(R.string.exit_current_account));
				alertDialog.setMessage(getString(R.string.exit_account_hint));
				alertDialog.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Logout clears the in-memory user data and the stored account, uid and
						// login flag, then opens LoginActivity; this fragment's activity is not
						// finished here.
						UserData.clearData();
						SharePersistent.getInstance().put(getActivity(), "no_need_lauch_app", false);
						SharePersistent.getInstance().put(getActivity(),"account","");
						SharePersistent.getInstance().put(getActivity(),"uid","");
						SharePersistent.getInstance().put(getActivity(), "has_logined", false);
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				});
				alertDialog.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismissDialog();
					}
				});
				alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
				alertDialog.showDialog();
				
			}
		});
		
		mUserInfoLayout.setOnClickListener(onClickListener);
		
		// Cached values are painted first so the page isn't blank; the server replies from
		// initlaList overwrite them later.
		initalUserInfo();
		initlaList();
	}
	
	private void initlaList(){
		try {
			mTaskList = UserData.getInstance().getDataList();
			GiantLog.d(TAG, " mTaskList:" + mTaskList);
			// An empty list triggers a server fetch; refreshTaskList still runs right away with
			// the empty list, and runs again when MESSAGE_GET_TASK_INFO_SUCCCESS arrives.
			if(mTaskList.size() == 0){
				
				try {
					TaskHelper.getTaskInfo(getActivity(), mUiHandler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			refreshTaskList();
			
			// Inside the outer try, so an exception thrown while building the request is only
			// printed.
			getUserInfo();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Sends a GET with udid, uid and inner_token from SharePersistent. A reply with code 0 goes to
	 * handleOnGetUserInfoSuccess, another code toasts strInfo, and unparsable JSON, a parse
	 * failure of the data or a transport error all send MESSAGE_CONNECT_CONNECT_FAILUR.
	 */
	private void getUserInfo()throws Exception{
		String baseUrl = "http://service.example/common/account/getinfo";
		
		String udid = SharePersistent.getInstance().get(getActivity(), "udid");
		String uid = SharePersistent.getInstance().get(getActivity(), "uid");
		String inner_token = SharePersistent.getInstance().get(getActivity(), "inner_token");
		Map<String, String> parame = new HashMap<String, String>();
		parame.put("udid", udid);
		parame.put("uid", uid);
		parame.put("inner_token", inner_token);
		
		String url = HttpParames.generateHttpGetUrl(baseUrl, parame);
		AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(getActivity(), url);
		asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
			
			@Override
			public void textLoaded(String response) {
				GiantLog.d(TAG, "response data after get default user info:" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					int code = jsonObject.getInt("code");
					if(0 != code){
						String strInfo = jsonObject.getString("strInfo");
						
						Message msg = mUiHandler.obtainMessage();
						msg.obj = strInfo;
						msg.sendToTarget();
					}else{
						
						try {
							handleOnGetUserInfoSuccess(jsonObject);
						} catch (Exception e) {
							e.printStackTrace();
							mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
				}
				
			}
			
			@Override
			public void onError(Exception e) {
				mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
			}
		});
	}
	
	private void handleOnGetUserInfoSuccess(JSONObject jsonObject)throws Exception{
		// dataObject is a string field holding nested JSON, so it is parsed a second time; any
		// missing key throws, which getUserInfo turns into the connect-failure message.
		String dataObject = jsonObject.getString("dataObject");
		JSONObject dataJsonObject = new JSONObject(dataObject);
		
		int sex = dataJsonObject.getInt("sex");
		String nickName = dataJsonObject.getString("nickname");
		String signature = dataJsonObject.getString("signature");
		String photo = dataJsonObject.getString("photo");
		String location = dataJsonObject.getString("location");
		int level = dataJsonObject.getInt("level");
		int nextLevelGAP = dataJsonObject.getInt("next_level_gap");
		GiantLog.d(TAG, "location:" + location);
		// The regex matches one literal backslash and removes every one, turning escaped slashes
		// back into plain ones, e.g. a\/b.png becomes a/b.png.
		String replacePhoto = photo.replaceAll("\\\\", "");
		GiantLog.d(TAG, "photo:" + replacePhoto);
		
		// The parsed fields travel in a Bundle so refreshUserInfo can apply them inside
		// handleMessage.
		Message msg = mUiHandler.obtainMessage();
		msg.what = Constant.Message.MESSAGE_GET_USER_INFO_SUCCCESS;
		Bundle dataBundle = new Bundle();
		dataBundle.putString("nickName", nickName);
		dataBundle.putInt("sex", sex);
		dataBundle.putInt("level", level);
		dataBundle.putString("signature", signature);
		dataBundle.putString("location", location);
		dataBundle.putString("photo", replacePhoto);
		dataBundle.putInt("nextLevelGAP", nextLevelGAP);
		msg.setData(dataBundle);
		msg.sendToTarget();
		
	}
	
	/**
	 * A null bundle changes nothing. Level n from 1 to 7 takes levelString[n-1] and a hint naming
	 * LV(n+1) with the gap; level 8 takes levelString[7] with an empty hint; any other level keeps
	 * levelString[0] and an empty hint. For level 3 with gap 120 the text is levelString[2] and
	 * the hint is the tip template filled with LV4 and 120. level_array needs at least 8 entries.
	 */
	private void refreshUserInfo(Bundle bundle){
		if(bundle != null){
			int sex = bundle.getInt("sex");
			String photoName = bundle.getString("photo");
			int level = bundle.getInt("level");
			
			int levelGap = bundle.getInt("nextLevelGAP");
			String nickName = bundle.getString("nickName");
			if(!TextUtils.isEmpty(photoName)){
				GiantLog.d(TAG, "pic Url:" + photoName );
				ImageLoader imageLoader = new ImageLoader(getActivity());
				imageLoader.DisplayImage(photoName, mUserIco);
			}
			
			// Sex 0 gets the boy icon and every other value the girl icon, matching
			// initalUserInfo.
			if(sex == 0){
				mSexSign.setImageResource(R.drawable.icon_boy_big);
			}else{
				mSexSign.setImageResource(R.drawable.icon_girl_big);
			}
			
			// An empty server nickname falls back to the stored role_name for display only; the
			// raw nickname is what gets persisted below.
			if(StringUtils.isEmpty(nickName)){
				mNickNameText.setText(SharePersistent.getInstance().get(getActivity(), "role_name"));
			}else{
				mNickNameText.setText(nickName);
			}
			String[] levelString = getResources().getStringArray(R.array.level_array);
			String levelText = levelString[0];
			String levelUpgradeText = "";
			
			switch (level) {
			case 1:
				levelText = levelString[0];
				levelUpgradeText = String.format(getString(R.string.level_upgrade_tip_text), "LV2",levelGap);
				break;
			case 2:
				levelText = levelString[1];
				levelUpgradeText = String.format(getString(R.string.level_upgrade_tip_text), "LV3",levelGap);
				break;
			case 3:
				levelText = levelString[2];
				levelUpgradeText = String.format(getString(R.string.level_upgrade_tip_text), "LV4",levelGap);
				break;
			case 4:
				levelText = levelString[3];
				levelUpgradeText = String.format(getString(R.string.level_upgrade_tip_text), "LV5",levelGap);
				break;
			case 5:
				levelText = levelString[4];
				levelUpgradeText = String.format(getString(R.string.level_upgrade_tip_text), "LV6",levelGap);
				break;
			case 6:
				levelText = levelString[5];
				levelUpgradeText = String.format(getString(R.string.level_upgrade_tip_text), "LV7",levelGap);
				break;
			case 7:
				levelText = levelString[6];
				levelUpgradeText = String.format(getString(R.string.level_upgrade_tip_text), "LV8",levelGap);
				break;
			case 8:
				levelText = levelString[7];
				break;

			default:
				break;
			}
			
			mLevelText.setText(levelText);
			mLevelUpgradeTip.setText(levelUpgradeText);
			// Stores the shown values so initalUserInfo can paint them on the next start before
			// the server answers.
			UserHelper.userInfoPersistent(getActivity(), nickName, photoName, sex, levelText, levelUpgradeText);
		}
	}
	
	private void refreshTaskList(){
		// Re-reads UserData's list on every call and builds a new adapter around it.
		mTaskList = UserData.getInstance().getDataList();
		TaskListAdapter adapter = new TaskListAdapter(getActivity(), mTaskList);
		mListView.setAdapter(adapter);
		// Measures the rows of the new adapter, so it must follow setAdapter.
		ListViewUtil.setListViewHeightBasedOnChildren(mListView);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	private void initalUserInfo(){
		SharePersistent sharePersistent = SharePersistent.getInstance();
		
		String encryAccount = sharePersistent.get(getActivity(), "account");
		String account = null;
		// The DESManager singleton gets its key and IV from stored values before decrypting; this
		// shared setup happens on every start.
		String desKey = SharePersistent.getInstance().get(getActivity(),"des_key");
		String desIv = SharePersistent.getInstance().get(getActivity(),"des_iv");
		DESManager desManager = DESManager.getInstance();
		desManager.setDesKey(desManager.generateKey(desKey));
		desManager.setDesIv(desManager.generateIv(desIv));
		
		try {
			if(!TextUtils.isEmpty(encryAccount)){
				account = desManager.decrypt(encryAccount);
				// shorten long accounts for the title bar
				if(account.length() > 20){
					account = account.substring(0, 17) + "...";
				}
				mTopTitle.setText(account);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		GiantLog.d(TAG, " account:" + account);
		
		String nickName = sharePersistent.get(getActivity(), "nick_name");
		mNickNameText.setText(nickName);
		
		
		String photo = sharePersistent.get(getActivity(), "pic_url");
		mImageLoader = new ImageLoader(getActivity());
		
		// The stored picture URL is passed on as is, even when empty.
		mImageLoader.DisplayImage(photo, mUserIco);
		
		String levelText = sharePersistent.get(getActivity(), "level_text");
		String levelUpgradeText = sharePersistent.get(getActivity(), "upgrade_level_text");
		if(!StringUtils.isEmpty(levelText)){
			mLevelText.setText(levelText);
		}
		
		if(!StringUtils.isEmpty(levelUpgradeText)){
			mLevelUpgradeTip.setText(levelUpgradeText);
		}
		
		// Uses the same sex-to-icon rule as refreshUserInfo.
		int sex = sharePersistent.getInt(getActivity(), "sex");
		if(sex == 0){
			mSexSign.setImageResource(R.drawable.icon_boy_big);
		}else{
			mSexSign.setImageResource(R.drawable.icon_girl_big);
		}
	}

	
}
