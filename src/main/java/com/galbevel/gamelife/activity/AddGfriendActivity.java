/*
 * Lets the user pick a game and then one of its zones, joins a group for that pair on the server,
 * and saves the group, role and member data locally before returning to the home screen. Each step
 * is an asynchronous HTTP request. Its callback parses the JSON reply and posts a Message to
 * mUiHandler, which dismisses the shared progress dialog and starts the next step. The order is
 * game list, row click, zone list, zone dialog, join, member list, home. Server replies with a
 * non-zero code carry their strInfo text in Message.obj, and parse or transport failures are sent
 * as one failure code.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.adapter.GameListAdapter;
import com.galbevel.gamelife.data.GroupCheckHelper;
import com.galbevel.gamelife.db.GameDBT;
import com.galbevel.gamelife.db.GroupDBT;
import com.galbevel.gamelife.db.GroupMemberDBT;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.model.GameEntity;
import com.galbevel.gamelife.model.GroupEntity;
import com.galbevel.gamelife.model.GroupMemberEntity;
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

/**
 * @class 添加好友Activity
 * @desc 添加小队、选择游戏、选择游戏分区并加入所选游戏、分区的小队
 */
public class AddGfriendActivity extends BaseMessageDBActivity {
    private static final String TAG = "AddGfriendActivity";
    private ImageView mLeftButton;
    private TextView mTopTitle;
    private ImageView mRightButton;
    private ListView mListView;
    private GameListAdapter mAdapter;
    /**
     * Games from the game-list reply, in reply order. A ListView row's position indexes this list,
     * and every getGameList call appends to it.
     */
    private List<GameEntity> mDataArrays = new ArrayList<GameEntity>();
    /**
     * One map per zone of the last-fetched game, holding zoon_id and zoon_name. It is kept
     * index-aligned with mZoonNameList, so a dialog choice picks the matching id.
     */
    private List<Map<String, Object>> mDistinctData = new ArrayList<Map<String, Object>>();
    /**
     * Zone names shown as the dialog's choices, filled in the same loop and order as
     * mDistinctData.
     */
    private List<String> mZoonNameList = new ArrayList<String>();
    /**
     * Index of the choice currently ticked in the zone dialog. It is reset to 0 for each dialog
     * and read by the confirm button.
     */
    private int mCurrentPosition;
    private RelativeLayout mAddGroupLayout;
    /**
     * One dialog reused by every request. showProgressDialog creates it lazily, and mUiHandler
     * dismisses it on any message.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_g_friend);
        ActivityManager.getInstance().addActivity(this);
        mTopTitle = (TextView) findViewById(R.id.topTitle);
        mLeftButton = (ImageView) findViewById(R.id.backButton);
        mRightButton = (ImageView) findViewById(R.id.editButton);
        mAddGroupLayout = (RelativeLayout) findViewById(R.id.addGroupLayout);
        mListView = (ListView) findViewById(R.id.gameListView);
        mRightButton.setVisibility(View.GONE);
        mLeftButton.setImageResource(R.drawable.back);
        mTopTitle.setText(getText(R.string.add_friend));
        mLeftButton.setOnClickListener(onClickListener);
        mAddGroupLayout.setOnClickListener(onClickListener);
        // 检测用户是否有小队
        boolean hasUserGroup = GroupCheckHelper.checkUserHasGroup(this);
        boolean hasShowSelcetZone = SharePersistent.getInstance().getBoolean(this, "has_shown_select_zone");
        // The zone guide opens on top only for a user with no group who has not yet seen it. The
        // game list is requested either way.
        if (!hasShowSelcetZone && !hasUserGroup) {
            Intent intent = new Intent(this, SelectZoneGuideActivity.class);
            startActivity(intent);
        }
        getGameList();
    }

    /**
     * Builds a fresh adapter over mDataArrays after a successful load. A row click passes its
     * position to getZoonList, which relies on adapter rows matching mDataArrays indexes.
     */
    private void refreshData() {
        mAdapter = new GameListAdapter(this, mDataArrays);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                getZoonList(position);
            }
        });
    }

    /**
     * Fetches all games, appends each one to mDataArrays, and stores it in the local game table if
     * that game type has no row yet. Success or failure reaches mUiHandler as a message.
     */
    private void getGameList() {
        // 加载对话框
        showProgressDialog(this, R.string.progress_dialog_message);
        String url = "http://api.gamelife.example/game/common/getGameList";
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(this, url);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
            @Override
            public void textLoaded(String response) {
                GiantLog.d(TAG, "response  data after get game list " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The message is obtained up front so the error branch can send it carrying
                    // only the strInfo text, which the handler shows as a toast.
                    Message message = mUiHandler.obtainMessage();
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        message.obj = jsonObject.getString("strInfo");
                        message.sendToTarget();
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("dataObject"); // 或得数据
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                            int gameType = dataJsonObject.getInt("game_type");
                            String gameName = dataJsonObject.getString("game_name");
                            String gameLogo = dataJsonObject.getString("game_logo");
                            GameEntity gameEntity = new GameEntity();
                            gameEntity.setGameType(gameType);
                            gameEntity.setGameName(gameName);
                            gameEntity.setGameLogo(gameLogo);
                            // Every entry goes into the in-memory list, even when the table
                            // already holds that game.
                            mDataArrays.add(gameEntity);
                            GameDBT gameDBT = getGameDBT();
                            // The table is queried by the type as a string. An empty name means
                            // there is no row yet, so existing rows are neither duplicated nor
                            // updated.
                            String name = gameDBT.queryGameNameByType(String.valueOf(gameType));
                            if (TextUtils.isEmpty(name)) {
                                getGameDBT().insertGame(gameEntity);
                                GiantLog.d(TAG, " insert data:");
                            }
                        }
                        // Sent only after the whole array is parsed, so the adapter is built over
                        // the complete list.
                        mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_GET_GAME_LIST_SUCCESS);
                    }
                } catch (JSONException e) {
                    // A malformed reply or missing key stops the loop and reports the generic
                    // failure. Games appended before the bad entry stay in mDataArrays.
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
                }
            }

            // Transport errors end in the same failure message as parse errors.
            @Override
            public void onError(Exception e) {
                mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GiantLog.d(TAG, " on back pressed");
    }

    /**
     * Shows the zones loaded by getZoonList as a single-choice dialog for the game at position,
     * and joins the chosen zone on confirm. Nothing is shown once the activity is finishing, since
     * the reply can arrive after the user has left.
     */
    private void popZoneDialog(final int position) {
        if (!isFinishing()) {
            int size = mZoonNameList.size();
            // position comes from the clicked row and still indexes mDataArrays.
            final int gameType = mDataArrays.get(position).getGameType();
            final String[] zoneItem = mZoonNameList.toArray(new String[size]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String title = "征途2游戏区：";
            // The title follows the game type. An unknown type keeps the default set just above.
            switch (gameType) {
                case Constant.GameType.ZT2_GAME:
                    title = "征途2游戏区：";
                    break;
                case Constant.GameType.XX_GAME:
                    title = "仙侠游戏区：";
                    break;
                case Constant.GameType.ZT_GAME:
                    title = "征途游戏区：";
                    break;
                default:
                    break;
            }
            // 对话框默认选中第一项
            mCurrentPosition = 0;
            // Item 0 is pre-checked to match the reset of mCurrentPosition, so confirming without
            // a tap joins the first zone.
            builder.setTitle(title).setCancelable(true)
                    .setSingleChoiceItems(zoneItem, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            mCurrentPosition = which; // 记录选中的位置
                        }
                    });

            builder.setPositiveButton(R.string.confirm_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Guards the index against mDistinctData. For example, with three zones,
                    // choice 2 reads map 2's zoon_id. An out-of-range index joins nothing.
                    if (mCurrentPosition < mDistinctData.size()) {
                        String zoonId = mDistinctData.get(mCurrentPosition).get("zoon_id").toString();
                        joinGroup(String.valueOf(gameType), zoonId);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    dialogInterface.cancel();
                }
            });

            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Requests the zones of the clicked game by posting its type as id. The reply rebuilds
     * mZoonNameList and mDistinctData in matching order and hands the clicked position to the
     * handler in arg1.
     */
    private void getZoonList(final int position) {
        showProgressDialog(this, R.string.progress_dialog_message);
        String url = "http://zone.gamelife.example/common/game/zone";
        final String gameType = String.valueOf(mDataArrays.get(position).getGameType());
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(this, url);
        asyncHttpRunner.setPostValueForKey("id", gameType);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
            @Override
            public void textLoaded(final String response) {
                // Both lists are cleared before parsing so one game's zones never mix with
                // another's. On an error reply they stay empty.
                mZoonNameList.clear();
                mDistinctData.clear();
                GiantLog.d(TAG, "response data after get zoon list" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Message message = mUiHandler.obtainMessage();
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        message.obj = jsonObject.getString("strInfo");
                        message.sendToTarget();
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("dataObject"); // 或得区的数量
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataJsonObject = jsonArray.getJSONObject(i);
                            String zoneId = dataJsonObject.getString("zid");
                            String zoneName = dataJsonObject.getString("zone");
                            GiantLog.d(TAG, "zone Id" + zoneId + "zoneName:" + zoneName);
                            Map<String, Object> map = new HashMap<String, Object>();
                            // The zid string is stored under zoon_id, the key popZoneDialog reads
                            // back.
                            map.put("zoon_id", zoneId);
                            map.put("zoon_name", zoneName);
                            mDistinctData.add(map);
                            mZoonNameList.add(zoneName);
                        }
                        // The position travels in arg1 because the dialog must know which game's
                        // type to join once a zone is confirmed.
                        message.arg1 = position;
                        message.what = Constant.Message.MESSAGE_GET_GAME_ZOON_SUCCESS;
                        message.sendToTarget();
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

    /**
     * Joins the group for the chosen game type and zone, using the stored udid, uid and
     * inner_token. On success it records the group and role locally and passes the ids on for the
     * member fetch.
     */
    private void joinGroup(final String gameType, final String zoneId) {
        showProgressDialog(this, R.string.progress_dialog_message);
        String baseUrl = "http://api.gamelife.example/game/group/joinGroup";
        final String udid = SharePersistent.getInstance().get(AddGfriendActivity.this, "udid");
        final String uid = SharePersistent.getInstance().get(this, "uid");
        final String accessToken = SharePersistent.getInstance().get(this, "inner_token");
        String deviceOs = "2";
        // HttpParames is used through static calls, so its parameters are cleared before this
        // request's keys are added and turned into a GET URL.
        HttpParames.clearParameter();
        HttpParames.addParameter("udid", udid);
        HttpParames.addParameter("uid", uid);
        HttpParames.addParameter("device_os", deviceOs);
        HttpParames.addParameter("inner_token", accessToken);
        HttpParames.addParameter("game_type", gameType);
        HttpParames.addParameter("zone_id", zoneId);
        String url = HttpParames.generateHttpGetUrl(baseUrl);
        GiantLog.d(TAG, " http get url" + baseUrl);
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(this, url);
        GiantLog.d(TAG, " udid:" + udid + "uid:" + uid + "game Type:" + gameType + "zoonId:" + zoneId);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
            @Override
            public void textLoaded(String response) {
                GiantLog.d(TAG, " response after join group:" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Message message = mUiHandler.obtainMessage();
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        message.obj = jsonObject.getString("strInfo");
                        message.sendToTarget();
                    } else {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("dataObject"); // 或得成员数据
                        String roleId = dataJsonObject.getString("char_id");
                        String roleName = dataJsonObject.getString("char_name");
                        String groupId = dataJsonObject.getString("group_id");
                        String groupName = dataJsonObject.getString("group_name");
                        GroupEntity groupEntity = new GroupEntity();
                        groupEntity.setGroupId(groupId);
                        groupEntity.setGroupName(groupName);
                        groupEntity.setZoonId(zoneId);
                        // gameType was built by String.valueOf from an int, so it parses back. Any
                        // failure here lands in the catch below as the network-failure message.
                        groupEntity.setGameType(Integer.valueOf(gameType));
                        groupEntity.setUid(uid);
                        groupEntity.setRoleName(roleName);
                        groupEntity.setRoleId(roleId);
                        // The group logo is the game's logo from the local game table that
                        // getGameList fills.
                        String gameLogo = getGameDBT().queryGameLogoByType(gameType);
                        groupEntity.setGroupLogo(gameLogo);
                        GroupDBT groupDBT = getGroupDBT();
                        GiantLog.d(TAG, "join group gameTyep:" + gameType + "groupId:" + groupId + "zoneId:" + zoneId);
                        // The group row is written only when the server gave a group id and name
                        // and a uid is stored. A row already matching this uid, group, game type
                        // and zone is updated instead of duplicated.
                        if (!StringUtils.isEmpty(groupId) && !StringUtils.isEmpty(groupName) && !StringUtils.isEmpty(uid)) {
                            GroupEntity existingGroup = groupDBT.queryGroup(uid, groupId, gameType, zoneId);
                            if (existingGroup == null) {
                                GiantLog.d(TAG, " group name:" + groupName + " group logo:" + gameLogo);
                                groupDBT.insertGroup(groupEntity);
                            } else {
                                groupDBT.updateGroup(groupEntity);
                                GiantLog.d(TAG, "update group name:" + groupName + " group logo:" + gameLogo);
                            }
                        }
                        SharePersistent.getInstance().put(AddGfriendActivity.this, "role_id", roleId); // 保存到配置文件
                                                                                                      // 角色ID
                        SharePersistent.getInstance().put(AddGfriendActivity.this, "role_name", roleName); // 保存到配置文件
                                                                                                      // 角色Name
                        Bundle msgData = new Bundle();
                        // The ids go into the message's Bundle because the handler needs all five
                        // to call getGroupMember.
                        msgData.putString("extra_role_id", roleId);
                        msgData.putString("extra_role_name", roleName);
                        msgData.putString("extra_group_id", groupId);
                        msgData.putString("extra_zone_id", zoneId);
                        msgData.putString("extra_game_type", gameType);
                        message.setData(msgData);
                        message.what = Constant.Message.MESSAGE_ADD_GROUP_SUCCESS;
                        message.sendToTarget();
                    }
                } catch (Exception e) {
                    // Catches any exception, not only JSONException, so database and number errors
                    // also end in the network-failure toast. The log prefix names the current
                    // stack frame.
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

    /**
     * Downloads the members of the just-joined group and inserts or updates each one in the local
     * member table, keyed by member uid, group, game type and zone. It then signals success so the
     * handler opens the home screen. It opens no progress dialog of its own, because the dialog
     * from joinGroup was dismissed when its success message was handled.
     */
    private void getGroupMember(final String gameType, final String zoneId, String roleId, String roleName,
            final String gropuId) {
        String baseUrl = "http://api.gamelife.example/game/group/getGroupMember";
        final String udid = SharePersistent.getInstance().get(this, "udid");
        final String uid = SharePersistent.getInstance().get(this, "uid");
        final String innerToken = SharePersistent.getInstance().get(this, "inner_token");
        GiantLog.d(TAG, "udid:" + udid + "uid:" + uid);
        HttpParames.clearParameter();
        HttpParames.addParameter("udid", udid);
        HttpParames.addParameter("uid", uid);
        HttpParames.addParameter("inner_token", innerToken);
        HttpParames.addParameter("game_type", gameType);
        HttpParames.addParameter("zone_id", zoneId);
        HttpParames.addParameter("char_id", roleId);
        HttpParames.addParameter("char_name", roleName);
        HttpParames.addParameter("group_id", gropuId);
        String url = HttpParames.generateHttpGetUrl(baseUrl);
        GiantLog.d(TAG, "response after get member list url" + baseUrl);
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(this, url);
        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {
            @Override
            public void textLoaded(String response) {
                GiantLog.d(TAG, "response after get member list" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Message message = mUiHandler.obtainMessage();
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        message.obj = jsonObject.getString("strInfo");
                        message.sendToTarget();
                    } else {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("dataObject"); // 或得成员数据
                        JSONArray jsonArray = dataJsonObject.getJSONArray("members");
                        // The signed-in user's user_type is read once and stamped on every member
                        // row.
                        String userType = SharePersistent.getInstance().get(AddGfriendActivity.this, "user_type");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
                            // These uid, roleName and roleId values are the member's own and
                            // shadow the method's variables of the same names. The lookup below
                            // therefore uses the member's uid.
                            String uid = jsonObjectItem.getString("uid");
                            String nickName = jsonObjectItem.getString("nickname");
                            String photo = jsonObjectItem.getString("photo");
                            String roleName = jsonObjectItem.getString("char_name");
                            String roleId = jsonObjectItem.getString("char_id");
                            int onLine = jsonObjectItem.getInt("online_status");
                            int isBind = jsonObjectItem.getInt("isbind");
                            String sex = jsonObjectItem.getString("sex");
                            GroupMemberEntity groupMemberEntity = new GroupMemberEntity();
                            groupMemberEntity.setRole_id(roleId);
                            groupMemberEntity.setRole_name(roleName);
                            groupMemberEntity.setGroupId(gropuId);
                            groupMemberEntity.setGameType(gameType);
                            groupMemberEntity.setZoonId(zoneId);
                            groupMemberEntity.setOnline_status(onLine);
                            groupMemberEntity.setNickname(nickName);
                            groupMemberEntity.setPhoto(photo);
                            groupMemberEntity.setUid(uid);
                            groupMemberEntity.setSex(sex);
                            groupMemberEntity.setBind(isBind);
                            groupMemberEntity.setUserType(userType);
                            GroupMemberDBT groupMemberDBT = getGroupMemberDBT();
                            GroupMemberEntity entity = groupMemberDBT.queryGroupMemberByUid(uid, gropuId, gameType,
                                    zoneId);
                            if (entity == null) {
                                groupMemberDBT.insertGroupMember(groupMemberEntity);
                            } else {
                                groupMemberDBT.updateGroupMember(groupMemberEntity);
                            }
                        }
                        message.what = Constant.Message.MESSAGE_GET_GROUP_MEMBER_SUCCESS;
                        message.sendToTarget();
                    }
                } catch (Exception e) {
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

    /**
     * Routes the back button to onBackPressed. Ids without a case do nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.backButton:
                    AddGfriendActivity.this.onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Built on the thread that creates the activity, so every callback's message is handled there.
     * Each message first dismisses the progress dialog and toasts any server text in obj, and then
     * its what value picks the next step.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (msg.obj != null) {
                ToastUtils.showTextToast(AddGfriendActivity.this, msg.obj.toString());
            }
            switch (msg.what) {
                case Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR:
                    ToastUtils.showTextToast(AddGfriendActivity.this, R.string.net_connect_out);
                    break;
                case Constant.Message.MESSAGE_GET_GAME_LIST_SUCCESS:
                    refreshData();
                    break;
                case Constant.Message.MESSAGE_GET_GAME_ZOON_SUCCESS:
                    GiantLog.d(TAG, "position:" + msg.arg1);
                    popZoneDialog(msg.arg1);// msg.arg1表示选中游戏的位置
                    break;
                case Constant.Message.MESSAGE_ADD_GROUP_SUCCESS:
                    ToastUtils.showTextToast(AddGfriendActivity.this, R.string.add_group_success);
                    // Reads back the five ids that joinGroup put in the Bundle, under the same
                    // keys.
                    Bundle dataBundle = msg.getData();
                    String gameType = dataBundle.getString("extra_game_type");
                    String zoneId = dataBundle.getString("extra_zone_id");
                    String roleId = dataBundle.getString("extra_role_id");
                    String roleName = dataBundle.getString("extra_role_name");
                    String groupId = dataBundle.getString("extra_group_id");
                    getGroupMember(gameType, zoneId, roleId, roleName, groupId);
                    break;
                case Constant.Message.MESSAGE_GET_GROUP_MEMBER_SUCCESS:
                    Intent intent = new Intent(AddGfriendActivity.this, MainHomeActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP returns to an existing home activity in
                    // the task and closes the screens above it, rather than stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * 显示进度对话框
     */
    public void showProgressDialog(Activity context, int StringId) {
        // Only logs when the activity is finishing. Otherwise the one dialog is created on first
        // use and its message is set on every call, so a later call can change the text.
        if (context.isFinishing()) {
            GiantLog.d("toast:", "isFinshing");
        } else {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage(context.getText(StringId));
            }
            mProgressDialog.setMessage(context.getText(StringId));
            mProgressDialog.show();
        }
    }
}
