package com.galbevel.gamelife.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.activity.AddGfriendActivity;
import com.galbevel.gamelife.activity.ChatActivity;
import com.galbevel.gamelife.adapter.GfriendListAdapter;
import com.galbevel.gamelife.data.GroupCheckHelper;
import com.galbevel.gamelife.data.UserData;
import com.galbevel.gamelife.db.GroupDBT;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.model.GfriendMsgVO;
import com.galbevel.gamelife.model.GroupEntity;
import com.galbevel.gamelife.net.AsyncHttpRunner;
import com.galbevel.gamelife.net.HttpURLConnectionHelper;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.StringUtils;
import com.galbevel.gamelife.util.ToastUtils;
import com.galbevel.gamelife.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GFriendFragment extends Fragment {
    public interface OnGetLatestMsgListener {
        void onAccessSuccess(int totalUnreadMessage);
    }

    private static final String TAG = "GFriendFragment";
    private ImageView mBackButton;
    private ImageView mEditButton;

    private TextView mTopTitle;
    private PullListView mListView;
    private TextView mNoUserGroupHintText;
    private GfriendListAdapter mAdapter;
    private List<GfriendMsgVO> mDataArrays = new ArrayList<GfriendMsgVO>();
    private Handler mUiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {
                ToastUtils.showTextToast(getActivity(), msg.obj.toString());
            }
            switch (msg.what) {
            // network unavailable or request failed
            case Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR:
                mListView.onRefreshComplete();
                ToastUtils.showTextToast(getActivity(), R.string.net_connect_out);
                break;
            // group data updated
            case Constant.Message.MESSAGE_GET_LATEST_MSG_LIST:
                refreshData();
                mListView.onRefreshComplete();
                break;
            default:
                break;
            }
        }
    };

    private OnGetLatestMsgListener onGetLatestMsgListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.g_friend, container, false);

        mListView = (PullListView) v.findViewById(R.id.gfriend_list_view);
        mTopTitle = (TextView) v.findViewById(R.id.topTitle);
        mEditButton = (ImageView) v.findViewById(R.id.editButton);
        mBackButton = (ImageView) v.findViewById(R.id.backButton);
        mNoUserGroupHintText = (TextView) v.findViewById(R.id.noGroupDataText);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // parent is listview
                int count = parent.getAdapter().getCount();
                if (count > position) {
                    GfriendMsgVO item = (GfriendMsgVO) parent.getAdapter().getItem(position);
                    onItemEventHandle(item);
                }
            }
        });
        mListView.setonRefreshListener(new PullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {

                getLatestGroupMessageList();
            }
        });
        mEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddGfriendActivity.class);
                startActivity(intent);
            }
        });
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.onRefresh();
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        initialData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private void onItemEventHandle(GfriendMsgVO item) {
        String gameType = item.getGameType();
        String zoneId = item.getZoneId();
        String groupId = item.getGroupId();
        String lastMsgId = item.getLastMsgId();
        // get current user's character name and id
        String groupName = item.getTitle();
        String lastMsgTime = item.getLastMsgTime();
        String roleId = item.getRoleId();
        String roleName = item.getRoleName();

        SharePersistent sp = SharePersistent.getInstance();
        String uid = sp.get(getActivity(), "uid");
        GroupDBT groupDBT = GroupDBT.getInstance(getActivity());
        GroupEntity group = groupDBT.queryGroup(uid, groupId, gameType, zoneId);
        if (group != null) {
            roleId = group.getRoleId();
            roleName = group.getRoleName();
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("extra_game_type", gameType);
        intent.putExtra("extra_zone_id", zoneId);
        intent.putExtra("extra_group_id", groupId);
        intent.putExtra("last_msg_id", lastMsgId);
        intent.putExtra("last_msg_time", lastMsgTime);
        intent.putExtra("extra_group_name", groupName);
        intent.putExtra("extra_role_id", roleId);
        intent.putExtra("extra_role_name", roleName);
        intent.putExtra("clear_unread_message", true);

        startActivity(intent);
    }

    private void initialData() {
        mBackButton.setImageResource(R.drawable.btn_refresh);

        mTopTitle.setText(getText(R.string.tab_1));
        mEditButton.setVisibility(View.VISIBLE);
        mEditButton.setImageResource(R.drawable.btn_search_group);
        refreshData();
        try {
            checkGroup();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        getLatestGroupMessageList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void refreshData() {
        GroupDBT groupDBT = GroupDBT.getInstance(getActivity());

        try {
            SharePersistent sp = SharePersistent.getInstance();
            String uid = sp.get(getActivity(), "uid");
            mDataArrays = groupDBT.queryGroupList(getActivity(), uid);
            GiantLog.d(TAG, " mDataArray size:" + mDataArrays.size());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (mDataArrays.size() == 0) {
            mNoUserGroupHintText.setVisibility(View.VISIBLE);
        }
        else {
            mNoUserGroupHintText.setVisibility(View.GONE);
        }
        mAdapter = new GfriendListAdapter(getActivity(), mDataArrays);
        mListView.setAdapter(mAdapter);
    }

    private void checkGroup() throws Exception {
        GroupDBT groupDBT = GroupDBT.getInstance(getActivity());
        SharePersistent sp = SharePersistent.getInstance();
        String uid = sp.get(getActivity(), "uid");
        List<GfriendMsgVO> dataArray = groupDBT.queryGroupList(getActivity(), uid);
        GiantLog.d(TAG, " mDataArray size:" + dataArray.size());
        for (GfriendMsgVO item : dataArray) {
            String groupId = item.getGroupId();
            String game_type = item.getGameType();
            String zoneId = item.getZoneId();
            GiantLog.d(TAG, "groupId:" + groupId + "gameType:" + game_type + "zoneId:" + zoneId);
            String roleId = item.getRoleId();
            if (!StringUtils.isEmpty(roleId)) {
                checkGroupValidity(groupId, String.valueOf(game_type), zoneId, roleId);
            }

        }

    }

    private void getLatestGroupMessageList() {

        if (!HttpURLConnectionHelper.isNetWorkAvailable(getActivity())) {
            mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
            return;
        }
        final String HTTP_GROUP_LATEST_MSG_URL = "http://api.groupchat.example/game/chat/getGroupLastedMsg";
        SharePersistent sp = SharePersistent.getInstance();
        String udid = sp.get(getActivity(), "udid");
        final String uid = sp.get(getActivity(), "uid");
        String inner_token = sp.get(getActivity(), "inner_token");
        // set params
        HttpParames.clearParameter();
        HttpParames.addParameter("udid", udid);
        HttpParames.addParameter("uid", uid);
        HttpParames.addParameter("inner_token", inner_token);
        HttpParames.addParameter("user_type", SharePersistent.getInstance().get(getActivity(), "user_type"));
        String url = HttpParames.generateHttpGetUrl(HTTP_GROUP_LATEST_MSG_URL);
        GiantLog.d(TAG, " response after getMsg list url:" + HTTP_GROUP_LATEST_MSG_URL);
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(getActivity(), url);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {

            @Override
            public void textLoaded(String responseText) {
                GiantLog.d(TAG, " response after getMsg list:" + responseText);
                try {
                    JSONObject json = new JSONObject(responseText);
                    Message msg = mUiHandler.obtainMessage();
                    // parse data
                    int code = json.getInt("code");
                    if (code != 0) {
                        msg.obj = json.getString("strInfo");
                        msg.what = Constant.Message.MESSAGE_GET_LATEST_MSG_LIST;
                        msg.sendToTarget();
                    }
                    else {
                        // get data response from server
                        JSONArray dataJsonArray = json.getJSONArray("dataObject");
                        if (dataJsonArray.length() == 0) {
                            mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_GET_LATEST_MSG_LIST);
                        }
                        int allUnreadMessage = 0;
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
                            int game_type = dataJsonObject.getInt("game_type");
                            String zoonId = dataJsonObject.getString("zone_id");
                            String groupId = dataJsonObject.getString("group_id");
                            String lastMsgId = dataJsonObject.getString("last_msg_id");
                            String lastMsgContent = dataJsonObject.getString("last_msg_content");
                            String lastMsgTime = dataJsonObject.getString("last_msg_time");
                            dataJsonObject.getString("char_id");
                            String roleName = dataJsonObject.getString("char_name");
                            int msgType = dataJsonObject.getInt("msg_type");
                            GroupDBT groupDBT = GroupDBT.getInstance(getActivity());

                            GroupEntity group = groupDBT.queryGroup(uid, groupId, String.valueOf(game_type),
                                    zoonId);
                            if (group != null) {
                                String groupName = group.getGroupName();
                                String groupLogo = group.getGroupLogo();
                                String localMsgId = group.getLastMsgId();
                                GiantLog.d(TAG, " localMsgId:" + localMsgId + "lastMsgId:" + lastMsgId);
                                int totalUnreadMessage = group.getTotalUnreadMessage();

                                if (!lastMsgId.equals(localMsgId)) {// new group message
                                    totalUnreadMessage++;
                                }
                                lastMsgContent = roleName + "\uff1a" + lastMsgContent;
                                GiantLog.d(TAG, " grouplog:" + groupLogo);
                                GiantLog.d(TAG, " group Name:" + groupName);
                                group.setGroupId(groupId);
                                group.setGroupName(groupName);
                                group.setGroupLogo(groupLogo);
                                group.setZoonId(zoonId);
                                group.setGameType(game_type);
                                group.setLastMsgId(lastMsgId);
                                group.setLastMsgTime(lastMsgTime);
                                group.setLastMsgContent(lastMsgContent);
                                group.setLastMsgType(msgType);
                                group.setUid(uid);
                                group.setTotalUnreadMessage(totalUnreadMessage);
                                allUnreadMessage += totalUnreadMessage;
                                if (onGetLatestMsgListener != null) {
                                    onGetLatestMsgListener.onAccessSuccess(allUnreadMessage);
                                }
                                if (allUnreadMessage != 0) {
                                    UserData.setHasNewUnReadMessage(true);
                                }
                                else {
                                    UserData.setHasNewUnReadMessage(false);
                                }
                                groupDBT.updateGroup(group);
                            }
                            groupDBT.release();
                            mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_GET_LATEST_MSG_LIST);

                        }
                    }
                }
                catch (Exception e) {
                    GiantLog.e(TAG, new Throwable().getStackTrace()[0].toString() + " Exception ", e);
                    mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
                }
            }

            @Override
            public void onError(Exception e) {
                mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
            }
        });
    }

    private void checkGroupValidity(final String groupId, final String gameType, final String zoneId, final String roleId) {
        final String HTTP_CHECK_GROUPACCEPT_URL = "http://api.groupchat.example/game/group/checkGroup";
        SharePersistent sp = SharePersistent.getInstance();
        final String udid = sp.get(getActivity(), "udid");
        final String uid = sp.get(getActivity(), "uid");
        final String inner_token = sp.get(getActivity(), "inner_token");
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("udid", udid);
        paraMap.put("uid", uid);
        paraMap.put("inner_token", inner_token);
        paraMap.put("char_id", roleId);
        paraMap.put("group_id", groupId);
        paraMap.put("game_type", gameType);
        paraMap.put("zone_id", zoneId);
        String url = HttpParames.generateHttpGetUrl(HTTP_CHECK_GROUPACCEPT_URL, paraMap);
        GiantLog.d(TAG, "check user groupValidity groupId:" + groupId + "gameType:" + gameType + "zoneId:" + zoneId + "url:"
                + HTTP_CHECK_GROUPACCEPT_URL);
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(getActivity(), url);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {

            @Override
            public void textLoaded(String responseText) {
                GiantLog.d(TAG, " response after check groupValidity check user groupValidity groupId:" + groupId
                        + "gameType:" + gameType + "zoneId:" + zoneId + responseText);
                try {
                    Message msg = mUiHandler.obtainMessage();
                    JSONObject jsonObject = new JSONObject(responseText);
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        msg.obj = jsonObject.getString("strInfo");
                        msg.sendToTarget();
                    }
                    else {
                        try {
                            GroupCheckHelper.checkIfGroupChanged(getActivity(), jsonObject, uid, groupId, gameType, zoneId);
                        }
                        catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
            }

        });

    }

    public void setOnGetLatestMsgListener(OnGetLatestMsgListener onGetLatestMsgListener) {
        this.onGetLatestMsgListener = onGetLatestMsgListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GiantLog.d(TAG, " destory gfriend fragment:");
    }

}
