package com.galbevel.gamelife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.adapter.ChatMsgAdapter;
import com.galbevel.gamelife.data.GroupCheckHelper;
import com.galbevel.gamelife.data.TaskHelper;
import com.galbevel.gamelife.db.GroupDBT;
import com.galbevel.gamelife.db.GroupMemberDBT;
import com.galbevel.gamelife.db.MessageDBT;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.model.ChatMsgVO;
import com.galbevel.gamelife.model.GroupEntity;
import com.galbevel.gamelife.model.MessageEntity;
import com.galbevel.gamelife.net.AsyncHttpRunner;
import com.galbevel.gamelife.net.HttpURLConnectionHelper;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.InputMethodUtil;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.StringUtils;
import com.galbevel.gamelife.util.TimeUtil;
import com.galbevel.gamelife.util.ToastUtils;
import com.galbevel.gamelife.view.FaceRelativeLayout;
import com.galbevel.gamelife.view.xlist_view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天
 */

public class ChatActivity extends BaseMessageDBActivity implements XListView.IXListViewListener {
    private static final String TAG = "ChatActivity";
    private XListView mListView; // 下拉刷新的listview
    private EditText mEditTextContent; // 聊天输入内容
    private ImageView mLeftButton,mRightButton; // 返回
    private Button mBtnSend; // 发送按钮
    private ChatMsgAdapter mAdapter; // 聊天自定义适配器
    private String mUid;
    private String mRoleName;
    private String mRoleId;
    private String mGroupName ;
    private String gameType ="";
    private String zoneId ="";
    private String groupId = "";
    private String lastMsgId = "";
    private String lastMsgTime = "";
    private String latestMsgId = "";
    private String latestMsgTime = "";
    private TextView mTopTitle ;
    private int currentPageNo = 1;
    private int mTotalCount;
    private int mOffset;
    private final static int PAGE_SIZE = 10;
    private List<ChatMsgVO> mTempSendData = new ArrayList<ChatMsgVO>();//采用临时数据保存刚填写的消息，然后删除已存在的
    private List<ChatMsgVO> mTempDataArrays = new ArrayList<ChatMsgVO>();
    private List<ChatMsgVO> mDataArrays = new ArrayList<ChatMsgVO>();

    private int mTotalItemCount;

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_send:
                    send();
                    break;
                case R.id.backButton:
                    onBackPressed();
                    break;
                case R.id.editButton:{
                    Intent intent = new Intent(ChatActivity.this,ChatSettingActivity.class);
                    intent.putExtra("uid",mUid);
                    intent.putExtra("extra_role_name",mRoleName);
                    intent.putExtra("extra_role_id",mRoleId);
                    intent.putExtra("extra_group_id",groupId);
                    intent.putExtra("extra_zone_id",zoneId);
                    intent.putExtra("extra_game_type",gameType);
                    startActivity(intent);
                    break;
                }
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat);
        ActivityManager.getInstance().addActivity(this);
        getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initView();
        initialData();
        initalListView();
    }

    private void initalListView(){
        if(HttpURLConnectionHelper.isNetWorkAvailable(this)){
            MessageDBT messageDBT = getMessageDBT();
            mDataArrays = messageDBT.queryMessageByUID(this, mUid, groupId, gameType, zoneId, null, null);
            if(mDataArrays != null){
                int offset = mDataArrays.size() - PAGE_SIZE;
                GiantLog.d(TAG,"initial gameType:"+gameType+"gropId:"+groupId+"zoneId:"+zoneId +"offset:" + offset);
                mDataArrays = messageDBT.queryMessageByUID(this,mUid,groupId,gameType,zoneId, String.valueOf(PAGE_SIZE),String.valueOf(offset));
                GiantLog.d(TAG," initla list View size:" + mDataArrays.size());
                refreshData();
            }
            getUnReadMessage("refresh",20);
        }else{
            loadHistoryData("init");
        }
    }
    @Override
    protected void onStart(){
        super.onStart();

    }
    /**
     * 初始化视图
     */
    public void initView() {
        mTopTitle = (TextView) findViewById(R.id.topTitle);
        mLeftButton = (ImageView) findViewById(R.id.backButton);
        mLeftButton.setOnClickListener(onClickListener);
        mRightButton = (ImageView) findViewById(R.id.editButton);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setImageResource(R.drawable.chat_set);
        mRightButton.setOnClickListener(onClickListener);
        mListView = (XListView) findViewById(R.id.listview);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(onClickListener);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setIsPullRefreshing(true);
        mListView.setXListViewListener(this);
    }
    private void initialData(){
        mUid = SharePersistent.getInstance().get(this,"uid");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            gameType = bundle.getString("extra_game_type");
            zoneId  = bundle.getString("extra_zone_id");
            groupId = bundle.getString("extra_group_id");
            lastMsgId = bundle.getString("last_msg_id");
            lastMsgTime = bundle.getString("last_msg_time");
            mGroupName = bundle.getString("extra_group_name");
            mRoleId = bundle.getString("extra_role_id");
            mRoleName = bundle.getString("extra_role_name");
            GiantLog.d(TAG," uid: " + mUid +"roleId:"+mRoleId+" mRoleName:"+mRoleName);
            boolean ifClear = bundle.getBoolean("clear_unread_message");
            if(ifClear){
                GroupDBT groupDBT = getGroupDBT();
                GroupEntity group = new GroupEntity();
                group.setTotalUnreadMessage(0);
                group.setGameType(Integer.valueOf(gameType));
                group.setZoonId(zoneId);
                group.setGroupName(mGroupName);
                group.setGroupId(groupId);
                group.setUid(SharePersistent.getInstance().get(this,"uid"));

                groupDBT.updateGroup(group);
            }
            mTopTitle.setText(mGroupName);
        }
    }

    private void refreshData(){
        //新增消息需要进行刷新
        for(int i=0;i < mDataArrays.size();i++){
            GiantLog.d(TAG," refreh data:refresh size:" + mDataArrays.size());
            GiantLog.d(TAG," refreh data:refresh size:msgType:" + mDataArrays.get(i).getMsgType()+"content:"+mDataArrays.get(i).getContent());
        }
        mAdapter = new ChatMsgAdapter(this,mDataArrays);
        mListView.setAdapter(mAdapter);
        mListView.setSelection(mDataArrays.size()-1);
        GiantLog.d(TAG, " mListView selection:" + (mDataArrays.size()-1));
    }

    @Override
    protected  void onResume(){
        super.onResume();
        mUiHandler.postDelayed(taskRunnable, 1000*5);
        initialData();
        loadHistoryData("init");
        refreshData();

    }
    private void  loadHistoryData(String opertion){
        MessageDBT messageDBT = MessageDBT.getInstance(this);
        GiantLog.d(TAG,"initial gameType:"+gameType+"gropId:"+groupId+"zoneId:"+zoneId);
        if(opertion.equals("init")){
            mDataArrays = messageDBT.queryMessageByUID(this, mUid, groupId, gameType, zoneId, null, null);
            mTotalCount = mDataArrays.size();
        }
        mOffset = mTotalCount - currentPageNo * PAGE_SIZE;
        int pageSize = mTotalCount / PAGE_SIZE;
        int isFraction = mTotalCount % PAGE_SIZE;
        if(isFraction >= 1 && isFraction <= PAGE_SIZE)
            pageSize += 1;
        GiantLog.d(TAG,"offset value:"+ mOffset +"total count:" + mTotalCount+" "+currentPageNo + "pageSize:"+pageSize);
        if(mOffset > -PAGE_SIZE){
            mDataArrays = messageDBT.queryMessageByUID(this,mUid,groupId,gameType,zoneId,String.valueOf(PAGE_SIZE),String.valueOf(mOffset));
            GiantLog.d(TAG, " mDataArrays size:" + mDataArrays.size());
            if(currentPageNo != 1 && mTempDataArrays != null)//采用缓存list将之前刷新中获取的数据保存
                mDataArrays.addAll(mTempDataArrays);
            mTempDataArrays = mDataArrays ;
        }else{
            mListView.setOnScrollListener(null);
        }
        for(ChatMsgVO message : mDataArrays)
            GiantLog.d(TAG,"soure arrar type:"+message.getMsgType()+"content:"+message.getContent());
        mAdapter = new ChatMsgAdapter(this, mDataArrays);
        mListView.setAdapter(mAdapter);
        if(mOffset > 0)
            mListView.setSelection(PAGE_SIZE); // 刷新完之后显示最适合的一页
        else
            mListView.setSelection(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 监听到返回按钮点击事件
            if (((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
                    .hideFaceView()) {// 隐藏表情选择框
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 发送消息
     */
    private void send() {
        InputMethodUtil.hideSoftInput(ChatActivity.this, mEditTextContent);
        String contString = mEditTextContent.getText().toString();
        if (contString.length() > 0) {
            ChatMsgVO msg = new ChatMsgVO();
            msg.setDate(TimeUtil.formatTime(new Date()));
            msg.setMsgType(false);
            msg.setRoleName(SharePersistent.getInstance().get(this,"role_name"));
            msg.setContent(contString);
            msg.setPhoto(SharePersistent.getInstance().get(this,"pic_url"));
            msg.setTemporaryItem(true);
            mTempSendData.add(msg);
            mDataArrays.add(msg);
            mEditTextContent.setText("");
            refreshData();
            sendNewMsg(contString);
            ViewGroup layout = (ViewGroup) findViewById(R.id.toast_layout_root);
            TaskHelper.finishTask(this, String.valueOf(Constant.TaskId.SEND_MESSAGE), layout, mUiHandler);
        }else{
            ToastUtils.showTextToast(this,"聊天消息不允许发送为空");
        }
    }
    private void getUnReadMessage(final String operation,int limit){
        String url = "http://service.chat-host.example/game/chat/getUnreadMsg";
        final SharePersistent sharePersistent = SharePersistent.getInstance();
        final String udid = sharePersistent.get(this,"udid");
        final String uid = sharePersistent.get(this,"uid");
        String inner_token = sharePersistent.get(this,"inner_token");
        HttpParames.clearParameter();
        HttpParames.addParameter("udid", udid);
        HttpParames.addParameter("uid", uid);
        HttpParames.addParameter("inner_token", inner_token);
        HttpParames.addParameter("game_type", gameType);
        HttpParames.addParameter("zone_id", zoneId);
        HttpParames.addParameter("group_id", groupId);
        if(operation.equals("init")){
            HttpParames.addParameter("last_msg_id", "0");
        }
        else{
            MessageEntity messageEntity = getMessageDBT().queryLatestMessageId(uid, groupId, gameType, zoneId);
            if(messageEntity!=null) {
                latestMsgId = messageEntity.getMsgId();
                latestMsgTime = messageEntity.getMsgTime();
                GiantLog.d(TAG, " query latsetMsgId:" + messageEntity.getMsgId() + "lastesMsgTime:" + messageEntity.getMsgTime());
                GiantLog.d(TAG, " lastMsgId: " + latestMsgId + " lastesMsgTime:" + latestMsgTime);
            }
            if(StringUtils.isEmpty(latestMsgId) && !StringUtils.isEmpty(lastMsgId)){
                latestMsgId = String.valueOf(Integer.valueOf(lastMsgId) - 1);//为空则只能通过最后一条消息开始
                latestMsgTime = String.valueOf(Integer.valueOf(lastMsgTime) - 1);
            }
            HttpParames.addParameter("last_msg_id", latestMsgId);
            HttpParames.addParameter("last_msg_time", latestMsgTime);
        }
        HttpParames.addParameter("limit", String.valueOf(limit));
        String getUrl = HttpParames.generateHttpGetUrl(url);
        GiantLog.d(TAG, " http request unreadd message url:" + url);

        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(this, getUrl);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {

            @Override
            public void textLoaded(String content) {
                GiantLog.d(TAG, " response after unread message:" + content);
                try {
                    JSONObject result = new JSONObject(content);
                    JSONObject msgObj;
                    int code;
                    Message msg = mUiHandler.obtainMessage();
                    code = result.getInt("code");
                    if (code != 0) {
                        msg.obj = result.getString("strInfo");
                        msg.sendToTarget();
                        return;
                    } else {
                        JSONArray msgArray = result.getJSONArray("dataObject");
                        int size = msgArray.length();
                        GiantLog.d(TAG, " nes message size:" + size);
                        if(size == 0)
                            mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_HSA_NO_NEW_DATA);
                        else {

                            String uid;
                            String roleId;
                            String roleName;
                            String msgId;
                            String msgContnet;
                            String msgTime;
                            for (int i = 0; i < msgArray.length(); i++) {
                                msgObj = msgArray.getJSONObject(i);
                                uid = msgObj.getString("uid");
                                roleId = msgObj.getString("char_id");
                                roleName = msgObj.getString("char_name");
                                msgId = msgObj.getString("msg_id");
                                msgContnet = msgObj.getString("msg_content");
                                msgTime = msgObj.getString("msg_time");
                                if (i == msgArray.length() - 1) {
                                    latestMsgId = msgId;
                                    latestMsgTime = msgTime;
                                }
                                GroupMemberDBT groupMemberDBT = GroupMemberDBT.getInstance(ChatActivity.this);
                                String photo = groupMemberDBT.queryPhoto(groupId, gameType, zoneId, uid);
                                GiantLog.d(TAG, " uid:" + uid + "mRoleId:" + roleId + "mRoleName:" + roleName + "msgId:" + msgId + "msgTime:" + msgTime + "msgContent:" + msgContnet + "photo:" + photo);
                                ChatMsgVO chatMsgVO = new ChatMsgVO();
                                chatMsgVO.setRoleName(roleName);
                                String timeString = TimeUtil.stampToTime(msgTime);
                                chatMsgVO.setDate(timeString);
                                chatMsgVO.setContent(msgContnet);
                                chatMsgVO.setPhoto(photo);
                                chatMsgVO.setUid(uid);
                                String localUID = SharePersistent.getInstance().get(ChatActivity.this, "uid");
                                GiantLog.d(TAG, "local uid" + localUID);
                                if (uid.equals(localUID)) {
                                    GiantLog.d(TAG, "local uid" + localUID);
                                    chatMsgVO.setMsgType(false);
                                } else
                                    chatMsgVO.setMsgType(true);
                                mDataArrays.removeAll(mTempSendData);//将本地临时数据移除已更新
                                mDataArrays.add(chatMsgVO);//每次新消息直接先添加进入list
                                MessageEntity messageEntity = MessageEntity.getInstance();
                                messageEntity.setUid(uid);
                                messageEntity.setRoleId(roleId);
                                messageEntity.setRoleName(roleName);
                                messageEntity.setMsgId(msgId);
                                messageEntity.setMsgContent(msgContnet);
                                messageEntity.setMsgTime(msgTime);
                                messageEntity.setLatestMsg(0);
                                messageEntity.setGroupId(groupId);
                                messageEntity.setGameType(gameType);
                                messageEntity.setZoneId(zoneId);
                                messageEntity.setSendStatus(1);
                                messageEntity.setSourceUid(localUID);
                                getMessageDBT().insertMessage(messageEntity);
                                GiantLog.d(TAG, " insert message groupId:" + groupId + "gameType:" + gameType + "zoneId" + zoneId + "sourceUid:" + localUID);
                            }
                            mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_GET_UNREAD_MESSAGE_SUCCESSS);
                        }
                    }
                } catch (Exception e) {
                    GiantLog.e(TAG, new Throwable().getStackTrace()[0].toString() + " Exception ", e);
                }
            }

            @Override
            public void onError(Exception e) {


            }
        });
    }
    /*
    *发送消息之后直接放入list，然后更新后台消息
    *
    * */
    private void sendNewMsg(final String msgContent){
        String url = "http://service.chat-host.example/game/chat/submitNewMsg";
        final SharePersistent sharePersistent = SharePersistent.getInstance();
        final String udid = sharePersistent.get(this,"udid");
        final String uid = sharePersistent.get(this,"uid");
        String inner_token = sharePersistent.get(this,"inner_token");

        HttpParames.clearParameter();
        HttpParames.addParameter("udid", udid);
        HttpParames.addParameter("uid", uid);
        HttpParames.addParameter("inner_token", inner_token);
        HttpParames.addParameter("group_id", groupId);
        HttpParames.addParameter("device_os", "2");
        HttpParames.addParameter("game_type", gameType);
        HttpParames.addParameter("char_id", mRoleId);
        HttpParames.addParameter("char_name", mRoleName);
        HttpParames.addParameter("zone_id", zoneId);
        HttpParames.addParameter("msg_content", msgContent);

        String getUrl = HttpParames.generateHttpGetUrl(url);
        GiantLog.d(TAG, "send msg url:" + url);
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(this, getUrl);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
            @Override
            public void textLoaded(String content) {
                GiantLog.d(TAG, " respose after send message:" + content);
                try {
                    JSONObject result = new JSONObject(content);
                    int code ;
                    Message msg = mUiHandler.obtainMessage();
                    code = result.getInt("code");
                    if (code != 0) {
                        msg.obj = result.getString("strInfo");
                        msg.sendToTarget();
                        return;
                    } else {
                        ((FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout))
                                .hideFaceView();
                        GroupCheckHelper.checkIfGroupChanged(ChatActivity.this, result, uid, groupId, gameType, zoneId);

                        Bundle bundle = new Bundle();
                        bundle.putString("msg_content",msgContent);
                        msg.setData(bundle);
                        msg.what = Constant.Message.MESSAGE_SEND_MSG_SUCCESS;
                        msg.sendToTarget();
                    }
                } catch (Exception e) {
                    GiantLog.e(TAG, new Throwable().getStackTrace()[0].toString() + " Exception ", e);
                    mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_SEND_MSG_FAILURE);
                }

            }

            @Override
            public void onError(Exception e) {
                mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_SEND_MSG_FAILURE);
            }
        });

    }
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj != null)
                ToastUtils.showTextToast(ChatActivity.this, msg.obj.toString());
            switch (msg.what) {
                case Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR:
                case Constant.Message.MESSAGE_SEND_MSG_FAILURE:
                    ToastUtils.showTextToast(ChatActivity.this,R.string.net_connect_out);
                break;
                case Constant.Message.MESSAGE_GET_UNREAD_MESSAGE_SUCCESSS:
                    refreshData();
                    break;
            }
        }
    };
    private Runnable taskRunnable = new Runnable() {
        public void run() {
            getUnReadMessage("refresh", 20);
            mUiHandler.postDelayed(taskRunnable,1000 * 5);
        }
    };

    @Override
    public void onRefresh() { // 刷新加载更多消息
        currentPageNo ++;
        loadHistoryData("load_more");
        GiantLog.d(TAG," refresh data pull");
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mUiHandler.removeCallbacks(taskRunnable);
    }
    @Override
    protected void onPause(){
        super.onPause();
        mUiHandler.removeCallbacks(taskRunnable);
    }
}
