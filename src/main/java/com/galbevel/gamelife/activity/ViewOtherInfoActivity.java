/*
 * Shows another user's profile (gender icon, signature, avatar, level title) and the groups they
 * belong to, using a user id and display names passed in the launching intent's extras. On create
 * it binds the views, sets the title from the extras, and starts two independent asynchronous HTTP
 * requests carrying the caller's stored credentials plus the other user's id. Each response
 * callback parses the JSON and reports back only by posting messages to mUiHandler, which is where
 * the views and the group list are updated. Because the two requests are not ordered, the profile
 * and the group list may be refreshed in either order.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.adapter.GroupListAdapter;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.image.ImageLoader;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.model.GroupListVO;
import com.galbevel.gamelife.net.AsyncHttpRunner;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.StringUtils;
import com.galbevel.gamelife.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 其他用户详细资料的展示
 */
public class ViewOtherInfoActivity extends Activity {
	private static final String TAG = "ViewOtherInfoActivity";
	private TextView mTitleText;
	private ImageView mBackButton;
	private ListView mListView;
	private ImageView mSexSign;
	private TextView mSignatureText;
	private ImageView mUserIco;
	private TextView mLevelText;
	private TextView mNoGroupHintText;
	/**
	 * Filled only by handleOnGetUserGroupInfoSuccess and then handed to the GroupListAdapter built
	 * in mUiHandler; entries are appended, never cleared.
	 */
	private List<GroupListVO> mDataList=new ArrayList<GroupListVO>();

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_other_user_info);
		ActivityManager.getInstance().addActivity(this);
        bindView();
        initlaData();
    }
	
	private void bindView(){
		mBackButton=(ImageView)findViewById(R.id.backButton);
		mTitleText=(TextView)findViewById(R.id.topTitle);
		mListView=(ListView)findViewById(R.id.groupListView);
		mBackButton.setOnClickListener(onClickListener);
		mSexSign=(ImageView)findViewById(R.id.sexSign);
		mSignatureText=(TextView)findViewById(R.id.signatureText);
		mUserIco=(ImageView)findViewById(R.id.userInfoIcon);
		mLevelText=(TextView)findViewById(R.id.levelText);
		mNoGroupHintText=(TextView)findViewById(R.id.noGroupHint);
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch(id){
			case R.id.backButton:
				onBackPressed();
				break;	
			}
		}
	};
	
	//初始化数据
	private void initlaData(){
		// Without extras no request is sent and the title stays as the layout sets it.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			String nickName=bundle.getString("nick_name");
			String roleName=bundle.getString("extra_role_name");
			String uid=bundle.getString("uid");
			try{
				// Both calls only start requests and return at once, so the title below is set
				// before any response arrives; an exception thrown while building the first
				// request also skips the second.
				getOtherUserInfo(uid);
				getOtherUserGroupInfo(uid);
			}catch(Exception e){
				e.printStackTrace();
			}
			// The nickname wins; the role name is shown only when the nickname is empty.
			if(StringUtils.isEmpty(nickName))
				mTitleText.setText(roleName);
			else
				mTitleText.setText(nickName);
		}
	}
	
	
		//获取其他用户的个人信息(跟默认的用户信息一样)
		private void getOtherUserInfo(String otherUid) throws Exception{
			String baseUrl="http://service.app.example/common/account/getinfo";
			// The caller's own udid, uid and token come from local persistent storage; other_uid
			// names the user whose profile is wanted.
			String udid=SharePersistent.getInstance().get(this, "udid");
			String uid=SharePersistent.getInstance().get(this, "uid");
			String inner_token=SharePersistent.getInstance().get(this, "inner_token");
			Map<String,String> parame=new HashMap<String,String>();
			parame.put("udid",udid);
			parame.put("uid",uid);
			parame.put("inner_token",inner_token);
			parame.put("other_uid", otherUid);
			String url=HttpParames.generateHttpGetUrl(baseUrl, parame);
			GiantLog.d(TAG, "response data after get default user info url:"+baseUrl);
			AsyncHttpRunner asyncHttpRunner=AsyncHttpRunner.requestWithURL(this, url);
			asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack(){

				@Override
				public void textLoaded(String response) {
					GiantLog.d(TAG, "response data after get default user info:"+response);
					try {
						JSONObject jsonObject=new JSONObject(response);
						int code=jsonObject.getInt("code");
						// A non-zero code means the server refused; its strInfo text is posted as
						// msg.obj, which mUiHandler shows as a toast whatever msg.what is.
						if(code!=0){
							String strInfo=jsonObject.getString("strInfo");
							Message message=mUiHandler.obtainMessage();
							message.obj=strInfo;
							message.sendToTarget();
						}else{
							try{
								// Missing or mistyped profile fields throw here and are only
								// printed, so the profile views simply stay unchanged.
								handleOnGetUserInfoSuccess(jsonObject);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Exception e) {
					// A transport failure posts no obj, so mUiHandler picks the case by msg.what
					// and shows the network error text.
					mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
				}
				
			});
		}
		
		
		//获取其他用户所在的帮会信息
		private void getOtherUserGroupInfo(String otherUid) throws Exception{
			String baseUrl="http://service.app.example/common/account/getMyGroupInfo";
			String udid=SharePersistent.getInstance().get(this, "udid");
			String uid=SharePersistent.getInstance().get(this, "uid");
			String inner_token=SharePersistent.getInstance().get(this, "inner_token");
			Map<String,String> parame=new HashMap<String,String>();
			parame.put("udid",udid);
			parame.put("uid",uid);
			parame.put("inner_token",inner_token);
			parame.put("other_uid", otherUid);
			String url=HttpParames.generateHttpGetUrl(baseUrl, parame);
			GiantLog.d(TAG, "response data after get user group info url:"+baseUrl);
			AsyncHttpRunner asyncHttpRunner=AsyncHttpRunner.requestWithURL(this, url);
			asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack(){

				@Override
				public void textLoaded(String response) {
					GiantLog.d(TAG, "response data after get user group info:"+response);
					try {
						JSONObject jsonObject=new JSONObject(response);
						int code=jsonObject.getInt("code");
						if(code!=0){
							String strInfo=jsonObject.getString("strInfo");
							Message message=mUiHandler.obtainMessage();
							message.obj=strInfo;
							message.sendToTarget();
						}else{
							try{
								handleOnGetUserGroupInfoSuccess(jsonObject);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(Exception e) {
					mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
				}
				
			});
		}
		
		
		//获取用户信息成功
		private void handleOnGetUserInfoSuccess(JSONObject jsonObject) throws Exception{
			// dataObject is read as a string and parsed again, so it must hold a JSON object or
			// text that parses into one.
			String dataObject=jsonObject.getString("dataObject");
			JSONObject dataJsonObject=new JSONObject(dataObject);
			int sex=dataJsonObject.getInt("sex");
			String nickName=dataJsonObject.getString("nickname");
			String signature=dataJsonObject.getString("signature");
			String photo=dataJsonObject.getString("photo");
			String location=dataJsonObject.getString("location");
			int level=dataJsonObject.getInt("level");
			String nextLevelGAP=dataJsonObject.getString("next_level_gap");
			GiantLog.d(TAG, "location:"+location);
			String replacePhoto=photo.replaceAll("\\\\", "");
			GiantLog.d(TAG, "photo:"+replacePhoto);
			// The parsed fields travel in the message Bundle under the keys that refreshUI reads;
			// nickname, location and nextLevelGAP are packed but not read there.
			Message message=mUiHandler.obtainMessage();
			message.what=Constant.Message.MESSAGE_GET_USER_INFO_SUCCCESS;
			Bundle dataBundle=new Bundle();
			dataBundle.putString("nickName", nickName);
			dataBundle.putInt("sex", sex);
			dataBundle.putInt("level", level);
			dataBundle.putString("signature", signature);
			dataBundle.putString("location", location);
			dataBundle.putString("photo", replacePhoto);
			dataBundle.putString("nextLevelGAP", nextLevelGAP);
			message.setData(dataBundle);
			message.sendToTarget();
		}
		
		//刷新用户资料的信息
		private void refreshUI(Bundle bundle){
			// Runs on mUiHandler's thread, which is why it can touch the views directly.
			if(bundle!=null){
				int sex=bundle.getInt("sex");
				String signature=bundle.getString("signature");
				String photoName=bundle.getString("photo");
				int level=bundle.getInt("level");
				//获取图像
				if(!TextUtils.isEmpty(photoName)){
					GiantLog.d(TAG, "pic Url:"+photoName);
					ImageLoader imageLoader=new ImageLoader(this);
					imageLoader.DisplayImage(photoName, mUserIco);
				}
				// Only 0 selects the boy icon; every other value, including unknown ones, selects
				// the girl icon.
				if(sex==0){//男
					mSexSign.setImageResource(R.drawable.icon_boy_big);
				}else{
					mSexSign.setImageResource(R.drawable.icon_girl_big);
				}
				if(TextUtils.isEmpty(signature)){
					mSignatureText.setText("未设定个性签名");
				}else{
					mSignatureText.setText(signature);
				}
				//获取等级数组
				String[] levelString=getResources().getStringArray(R.array.level_array);
				// Level n from 1 to 8 picks entry n-1, e.g. level 3 gives levelString[2]; any
				// other level, such as 0 or 9, keeps this first entry.
				String levelText=levelString[0];
				switch (level) {
				case 1:
					levelText=levelString[0];
					break;
				case 2:
					levelText=levelString[1];
					break;
				case 3:
					levelText=levelString[2];
					break;
				case 4:
					levelText=levelString[3];
					break;
				case 5:
					levelText=levelString[4];
					break;
				case 6:
					levelText=levelString[5];
					break;
				case 7:
					levelText=levelString[6];
					break;
				case 8:
					levelText=levelString[7];
					break;
					}
				mLevelText.setText(levelText);
			}
		}
		
		
		//获取用户所在帮会的信息成功
		private void handleOnGetUserGroupInfoSuccess(JSONObject jsonObject )throws Exception{
			// dataObject must be an array here, unlike the profile response where it is an object.
			JSONArray jsonArray=jsonObject.getJSONArray("dataObject");
			int size=jsonArray.length();
			// An empty array only shows the "no group" hint; the list view gets no adapter.
			if(size==0){
				mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_NO_USER_GROUP);
			}else{
				for(int i=0;i<jsonArray.length();i++){
					JSONObject dataJsonObject=jsonArray.getJSONObject(i);
					String groupId=dataJsonObject.getString("group_id");
					String groupName=dataJsonObject.getString("group_name");
					String groupNickName=dataJsonObject.getString("group_nickname");
					GroupListVO groupListVO=new GroupListVO();
					groupListVO.setGroupName(groupName);
					// The prefix is stored as part of the nickname text, so anything reading
					// getGroupNickName sees it too.
					groupListVO.setGroupNickName("|   "+groupNickName);
					groupListVO.setGroupId(groupId);
					GiantLog.d(TAG, " group info:"+groupId+"groupName:"+groupName);
					
					mDataList.add(groupListVO);
					
				}
				// The adapter is created only after the whole array has been read; a JSON error
				// part-way leaves the earlier entries in mDataList and sends no message.
				mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_GET_OTHER_GROUP_SUCCESS);
			}
		
			
		}
		
		/**
		 * Created with no Looper argument, so it delivers on the thread that built the activity,
		 * keeping view updates off the network callbacks.
		 */
		private Handler mUiHandler=new Handler(){
			 @Override  
			    public void handleMessage(Message msg) {  
			        super.handleMessage(msg);  
			        // Any non-null obj means a server error text and takes precedence over
			        // msg.what; success and failure codes are always sent with no obj.
			        if(msg.obj!=null){
			        	String strInfo=msg.obj.toString();
			        	ToastUtils.showTextToast(ViewOtherInfoActivity.this, strInfo);
			        }else{
				        switch(msg.what){
				        case Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR:
				        	ToastUtils.showTextToast(ViewOtherInfoActivity.this, R.string.net_connect_out);
				        	break;
				        case Constant.Message.MESSAGE_UPLOAD_FAILURE://上传失败
				        	ToastUtils.showTextToast(ViewOtherInfoActivity.this, R.string.upload_failure);
				        	break;
				        case Constant.Message.MESSAGE_GET_USER_INFO_SUCCCESS://刷新用户资料
				        	Bundle bundle=msg.getData();
		        			refreshUI(bundle);
				        	break;
				        case Constant.Message.MESSAGE_GET_OTHER_GROUP_SUCCESS://刷新帮会列表
				        	// A new adapter is built over the shared list each time this message
				        	// arrives.
				        	GroupListAdapter groupListAdapter=new GroupListAdapter(ViewOtherInfoActivity.this, mDataList);
				        	mListView.setAdapter(groupListAdapter);
				        	GiantLog.d(TAG, " refersh listView");
				        	break;
				        case Constant.Message.MESSAGE_NO_USER_GROUP://未加入帮会
				        	mNoGroupHintText.setVisibility(View.VISIBLE);
				        	break;
				        }
			        }
			    }  
		};
}
