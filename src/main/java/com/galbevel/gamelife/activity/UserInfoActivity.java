/*
 * Shows and edits the signed-in user's profile (avatar, nickname, sex, district, signature) and
 * uploads a new avatar. onCreate binds the views, shows values from the SharePersistent store,
 * and, when the network is up, asks the server for the profile; the parsed reply is packed into a
 * Bundle and posted to mUiHandler, which refreshes the screen and writes the values back to the
 * store. Tapping the avatar row opens a popup that starts the camera (request 1) or an image
 * picker (request 2); onActivityResult decodes the picture, shows it and uploads it, and the
 * upload outcome also reaches mUiHandler as a message. onResume re-reads the store on every return
 * to the screen and may report the profile task as finished.
 */
package com.galbevel.gamelife.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.data.CityData;
import com.galbevel.gamelife.data.TaskHelper;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.environment.HttpParames;
import com.galbevel.gamelife.image.ImageLoader;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.net.AsyncHttpRunner;
import com.galbevel.gamelife.net.HttpURLConnectionHelper;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.ImageUtil;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.StringUtils;
import com.galbevel.gamelife.util.ToastUtils;
import com.galbevel.gamm.sdk.net.RequestListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the app's ActivityManager in onCreate; every editable row and the title bar
 * share one click listener.
 */
public class UserInfoActivity extends Activity {

    private ImageView mUserIco;// 用户头像
    private RelativeLayout mUserInfoLayout;// 用户image框布局
    private RelativeLayout mNickNameLayout;// 昵称修改框布局
    private RelativeLayout mSexLayout;// 性别修改框布局
    private RelativeLayout mLocationLayout;// 城区修改框布局
    private RelativeLayout mSignatureLayout;// 个性签名修改框布局
    private TextView mNickNameText;// 用户昵称text
    private TextView mSexText;// 用户性别text
    private TextView mDistinctText;// 用户地区text
    private TextView mSignatureText;// 用户个性签名text
    private static final String TAG = "UserInfoActivity";
    private Bitmap mUserIcoBitmap;
    private RelativeLayout mTopLayout;// 返回区标题栏
    private ImageView mBackButton;// 返回按键
    private TextView mTitleText;// 标题text
    private ImageLoader mImageLoader;// 图片加载器
    /**
     * Built lazily on the first avatar tap and reused afterwards; onActivityResult dismisses it
     * after the camera or picker returns.
     */
    private PopupWindow mImageSetWindow;// 设置照片弹出窗口
    private View mPopView;// 设置照片弹出窗口布局view
    private String mUrl;// 头像地址
    private String mUid;// 用户id
    /**
     * Kept as the string "0" or "1" because it is handed as-is to EditSexActivity; a stored int of
     * 0 maps to "0" and any other value maps to "1".
     */
    private String mSex = "0";//性别值，默认为男
    /**
     * Upper bound for the longer side of a gallery image after subsampling; see the inSampleSize
     * loop in onActivityResult.
     */
    private static final int MAX_PHOTO_SIZE = 1024;// 选取的头像解码后的最大边长

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindView, because every findViewById there looks up
        // ids in user_info.
        setContentView(R.layout.user_info);
        ActivityManager.getInstance().addActivity(this);
        // Must run before inital, which writes into the text views that bindView looks up.
        bindView();

        // 初始化用户界面显示值

        try {
            // Any failure during first-time setup is only printed, so the rows keep whatever text
            // the layout gives them.
            inital();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so that the analytics agent can time the
        // visit.
        MobclickAgent.onResume(this); // 统计时长

        GiantLog.d(TAG, " onResume executed");
        try {
            // Runs on every resume, not only on creation, so values written to the store while
            // another screen was on top show up on return.
            initialPreference();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 检查修改头像和回显昵称这两个任务是否完成
        // 如果完成这两个任务,则完成完善个人信息任务
        SharePersistent sharePersistent = SharePersistent.getInstance();
        boolean isNickNameSeted = sharePersistent.getBoolean(this, "nick_name_has_set");
        boolean isPhotoSeted = sharePersistent.getBoolean(this, "photo_has_set");
        boolean hasFinishUserInfo = sharePersistent.getBoolean(this, "has_finished_set_user");
        String nickName = sharePersistent.get(this, "nick_name");
        String picUrl = sharePersistent.get(this, "pic_url");
        // The task is reported only if it is not yet marked finished and the stored nickname and
        // avatar URL are both non-empty. For example, with a nickname saved but pic_url still
        // empty, nothing is sent until a later resume after an upload.
        if (!hasFinishUserInfo && !StringUtils.isEmpty(nickName) && !StringUtils.isEmpty(picUrl)) {
            ViewGroup group = (ViewGroup) findViewById(R.id.toast_layout_root);
            // The task id is passed as a string, together with the toast root view and mUiHandler,
            // so TaskHelper can show its own result on this screen.
            TaskHelper.finishTask(this, String.valueOf(Constant.TaskId.SET_USER_INFO), group, mUiHandler);
        }

    }

    /**
     * 
     * 空间绑定
     */
    private void bindView() {
        // Each id must exist in R.layout.user_info; a missing id yields null, and the
        // setOnClickListener calls below would throw.
        mTitleText = (TextView) findViewById(R.id.topTitle);

        mUserIco = (ImageView) findViewById(R.id.userIco);

        mLocationLayout = (RelativeLayout) findViewById(R.id.distinctLayout);
        mSignatureLayout = (RelativeLayout) findViewById(R.id.signatureLayout);

        mUserInfoLayout = (RelativeLayout) findViewById(R.id.userInfoLayout);
        mNickNameLayout = (RelativeLayout) findViewById(R.id.nickNameLayout);
        mSexLayout = (RelativeLayout) findViewById(R.id.sexLayout);

        mNickNameText = (TextView) findViewById(R.id.nickName);
        mSignatureText = (TextView) findViewById(R.id.signaturetName);
        mSexText = (TextView) findViewById(R.id.sexName);
        mDistinctText = (TextView) findViewById(R.id.distinctName);

        // All rows use the same listener, which tells them apart by view id in onClick.
        mNickNameLayout.setOnClickListener(onClickListener);
        mSexLayout.setOnClickListener(onClickListener);

        mUserInfoLayout.setOnClickListener(onClickListener);
        mSignatureLayout.setOnClickListener(onClickListener);
        mLocationLayout.setOnClickListener(onClickListener);

        mTopLayout = (RelativeLayout) findViewById(R.id.topLayout);
        mBackButton = (ImageView) findViewById(R.id.backButton);

        // 设置监听返回按键
        mBackButton.setOnClickListener(onClickListener);
        // Tapping anywhere on the title bar acts the same as the back arrow.
        mTopLayout.setOnClickListener(onClickListener);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.nickNameLayout) {
                // 执行编辑昵称
                Intent intent = new Intent(UserInfoActivity.this, EditNickNameActivity.class);
                intent.putExtra("extra_url", mUid);
                startActivity(intent);

            } else if (id == R.id.sexLayout) {
                Intent intent = new Intent(UserInfoActivity.this, EditSexActivity.class);
                // Passes the current "0"/"1" value so that the edit screen receives the sex
                // currently shown.
                intent.putExtra("sex_value", mSex);
                startActivity(intent);
                // 执行设置性别
            } else if (id == R.id.userInfoLayout) {
                // 执行修改用户头像操作
                popSelectWindow(v);
            } else if (id == R.id.signatureLayout) {
                // 执行个性签名
                Intent intent = new Intent(UserInfoActivity.this, EditNickNameActivity.class);
                // Opens the same editor as the nickname row; this boolean extra tells it to edit
                // the signature instead.
                intent.putExtra("edit_signature", true);
                startActivity(intent);
            } else if (id == R.id.distinctLayout) {
                // 执行地区选择
                Intent intent = new Intent(UserInfoActivity.this, SetCityActivity.class);
                startActivity(intent);

            } else if (id == R.id.backButton || id == R.id.topLayout) {
                // 执行返回按键
                onBackPressed();

            } else {
                // do nothing
            }
        }
    };

    /**
     * Created on the activity's main thread during construction, so its messages are handled there
     * even when they are posted from network callbacks.
     */
    private Handler mUiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Messages without obj are dispatched on what, and upload success is dispatched even
            // though it carries the URL. Any other message with an obj is treated as server error
            // text. For example, a message from obtainMessage() with only obj set keeps what 0 and
            // goes to the else branch.
            if (msg.obj == null || msg.what == Constant.Message.MESSAGE_UPLOAD_SUCCESS) {
                switch (msg.what) {
                    case Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR:
                        ToastUtils.showTextToast(UserInfoActivity.this, R.string.net_connect_out);
                        break;
                    case Constant.Message.MESSAGE_UPLOAD_FAILURE:// 上传图片失败
                        ToastUtils.showTextToast(UserInfoActivity.this, R.string.upload_failure);
                        break;
                    case Constant.Message.MESSAGE_GET_USER_INFO_SUCCCESS:
                        // 成功获取默认用户信息
                        Bundle bundle = msg.getData();
                        // The bundle comes from handleOnGetUserInfoSuccess, and its keys must
                        // match the ones refreshUI reads.
                        refreshUI(bundle);
                        break;
                    case Constant.Message.MESSAGE_UPLOAD_SUCCESS:
                        if (msg.obj != null) {
                            // 显示头像
                            mImageLoader.DisplayImage(msg.obj.toString(), mUserIco);
                            ToastUtils.showTextToast(UserInfoActivity.this, getText(R.string.set_message_success_hint)
                                    .toString());

                        }

                        break;

                }
            } else {
                String strInfo = msg.obj.toString();
                ToastUtils.showTextToast(UserInfoActivity.this, strInfo);
            }

        }
    };

    /**
     * 进行界面初始化
     * 
     * @throws Exception
     */
    private void inital() throws Exception {
        // This loader is the one mUiHandler uses after an upload, so it must exist before any
        // upload can finish.
        mImageLoader = new ImageLoader(this);

        mTitleText.setText(getText(R.string.person_info_title));
        // 加载城区数据
        CityData.getInstance().loadCityDataList(this);

        // A nickname passed in the launch intent is shown first; initialPreference then replaces
        // it if the store holds a non-empty nickname.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String nickName = bundle.getString("nick_name");
            mNickNameText.setText(nickName);
        }

        // Both branches show the stored values; only the online branch also asks the server, whose
        // reply later overwrites them.
        if (!HttpURLConnectionHelper.isNetWorkAvailable(this)) {
            // 网络不可用
            ToastUtils.showTextToast(this, R.string.network_not_avaiable);
            initialPreference();
        } else {
            // 网络可用,调用服务器
            // 显示本地选项参数
            initialPreference();
            // 请求服务器参数,并将返回值显示

            getUserInfo();

        }

    }

    /**
     * 获取存储在sharePreference内的设置选项
     * 
     * @throws Exception
     */
    private void initialPreference() throws Exception {
        SharePersistent sharePersistent = SharePersistent.getInstance();
        String nickName = sharePersistent.get(this, "nick_name");
        // The sex value is read as an int; 0 shows the first label and any other value shows the
        // second.
        int sex = sharePersistent.getInt(this, "sex");
        String distinct = sharePersistent.get(this, "distinct");
        String signature = sharePersistent.get(this, "signature");
        String picUrl = sharePersistent.get(this, "pic_url");

        ImageLoader imageLoader = new ImageLoader(this);
        // 加载头像
          imageLoader.DisplayImage(picUrl, mUserIco);

        // Empty stored values leave the current text untouched, unlike refreshUI, which writes
        // placeholder text instead.
        if (!TextUtils.isEmpty(nickName)) {
            mNickNameText.setText(nickName);
        } 
        if (sex == 0) {
            
            mSexText.setText("男");
            mSex = "0";
        } else {
            mSexText.setText("女");
            mSex = "1";
        }
        if (!TextUtils.isEmpty(distinct)) {
            mDistinctText.setText(distinct);
        } 
        if (!TextUtils.isEmpty(signature)) {
            mSignatureText.setText(signature);
        } 

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dismissed whatever the outcome, since the popup is still showing when the camera or
        // picker returns.
        if (mImageSetWindow != null)
            mImageSetWindow.dismiss();

        // The request codes match the startActivityForResult calls in popSelectWindow: 1 for the
        // camera and 2 for the gallery.
        switch (requestCode) {
            case 1:
                // 处理调用拍照返回的操作
                if (resultCode == RESULT_OK) {
                    // Without an output URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail
                    // bitmap under the "data" extra, and that thumbnail is what gets shown and
                    // uploaded.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        Bitmap bitMap = (Bitmap) bundle.get("data");
                        mUserIco.setImageBitmap(bitMap);
                        try {
                            upLoadImage(bitMap);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
            case 2:
                // The gallery branch runs whenever result data is present; it does not check
                // resultCode.
                if (data != null) {
                    String path;
                    Uri originalUri = data.getData();
                    // The URI text is the fallback path, used when the content query below returns
                    // no cursor or no _data column.
                    path = originalUri.toString();
                    String[] proj = { MediaStore.Images.Media.DATA };
                    // Asks the media provider for the file-system path behind the content URI.
                    Cursor cursor = getContentResolver().query(originalUri, proj, null, null, null);
                    if (cursor != null) {

                        int column_index = cursor.getColumnIndex("_data");
                        if (column_index >= 0 && cursor.moveToFirst()) {
                            path = cursor.getString(column_index);
                        }
                        cursor.close();

                    }
                    // 去掉 /sdcard 之前的前缀（若存在）
                    int sdcardIndex = path.indexOf("/sdcard");
                    if (sdcardIndex >= 0) {
                        path = path.substring(sdcardIndex, path.length());
                    }
                    
                    GiantLog.d(TAG, "path:" + path);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels,
                    // so the sample size can be chosen before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inSampleSize = 1;
                    // Doubles the sample size until both sides fit. A 3000x2000 image tries 1
                    // (3000 > 1024), then 2 (1500 > 1024), then 4 (750 and 500), so it decodes at
                    // about 750x500. If the bounds decode failed, the sizes are negative and the
                    // loop does not run.
                    while (options.outWidth / options.inSampleSize > MAX_PHOTO_SIZE
                            || options.outHeight / options.inSampleSize > MAX_PHOTO_SIZE) {
                        options.inSampleSize *= 2;
                    }
                    options.inJustDecodeBounds = false;
                    // This second decode allocates the subsampled pixels; if the file cannot be
                    // read, it yields null and the icon is cleared.
                    Bitmap bitMap = BitmapFactory.decodeFile(path, options);
                    GiantLog.d(TAG, "set bitMap:" + bitMap);
                    mUserIco.setImageBitmap(bitMap);
                    try {
                        upLoadImage(bitMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
        }

    }

    private void popSelectWindow(View v) {
        // 获取屏幕分辨率
        DisplayMetrics dm = new DisplayMetrics();
        // The screen size sets the popup to full width and half height.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;
        // The view, the listeners and the window are created only once; later taps reuse the same
        // window and only re-apply the settings below.
        if (mImageSetWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            mPopView = layoutInflater.inflate(R.layout.popwindow_set_picture, null);
            Button captureButton = (Button) mPopView.findViewById(R.id.captureButton);
            Button selectImageButton = (Button) mPopView.findViewById(R.id.selectImageButton);
            Button cancelButton = (Button) mPopView.findViewById(R.id.cancelButton);

            captureButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 进入拍照界面

                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    // Request code 1 is handled as a camera result in onActivityResult.
                    startActivityForResult(cameraIntent, 1);

                }
            });

            selectImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // Request code 2 is handled as a gallery pick, with the type limited to
                    // images.
                    startActivityForResult(intent, 2);

                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 取消设置照片
                    mImageSetWindow.dismiss();

                }
            });

            // On a 1080x1920 screen this gives a 1080x960 popup.
            mImageSetWindow = new PopupWindow(mPopView, width, height / 2);
        }
        
        mImageSetWindow.setFocusable(true);
        mImageSetWindow.setOutsideTouchable(true);
        // A background drawable, together with focusable and outside-touchable, lets a touch
        // outside the popup or the back key dismiss it.
        mImageSetWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchored to the bottom-left corner of the window that holds the tapped row.
        mImageSetWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, 0);

    }

    /**
     * 上传图片到服务器
     * 
     * @param image2display
     *            待上传的图像
     * @throws Exception
     *             抛出一个异常
     */
    private void upLoadImage(Bitmap image2display) throws Exception {
        // When offline, the method only toasts; the new picture stays on screen but is not sent
        // and nothing is stored.
        if (!HttpURLConnectionHelper.isNetWorkAvailable(this)) {
            ToastUtils.showTextToast(this, R.string.network_not_avaiable);
        } else {
            byte[] data = ImageUtil.bitmapToByte(image2display);

            String baseUrl = "http://api.example/common/account/chginfo";
            String udid = SharePersistent.getInstance().get(this, "udid");
            String uid = SharePersistent.getInstance().get(this, "uid");
            String token = SharePersistent.getInstance().get(this, "inner_token");
            Map<String, String> parame = new HashMap<String, String>();
            parame.put("udid", udid);
            parame.put("uid", uid);
            parame.put("inner_token", token);
            // The device id, user id and token go into the URL query and are also passed as form
            // parameters to upLoadFile.
            String url = HttpParames.generateHttpGetUrl(baseUrl, parame);
            
            GiantLog.d(TAG, "upload url:" + baseUrl);
            
            GiantLog.d(TAG, "udid:" + udid + "uid:" + uid);
            // Each callback outcome is turned into a mUiHandler message, so all toasts and view
            // updates happen on the main thread.
            AsyncHttpRunner.upLoadFile(url, parame, data, new RequestListener() {

                @Override
                public void onComplete(String response) {
                    
                    GiantLog.d(TAG, "response result after upload:" + response);
                    // No body at all counts as an upload failure.
                    if (response == null) {
                        // 无返回值值
                        mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_UPLOAD_FAILURE);
                    } else {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            Message message = mUiHandler.obtainMessage();

                            // 业务错误
                            int code = jsonObj.getInt("code");
                            // A non-zero code is a business error: the message carries only the
                            // server's strInfo text, so the handler toasts that text.
                            if (code != 0) {

                                message.obj = jsonObj.getString("strInfo");
                                message.sendToTarget();
                            } else {

                                // 标识用户已经设置过头像
                                SharePersistent.getInstance().put(UserInfoActivity.this, "photo_has_set",
                                        true);
                                // 保存用户头像地址
                                String picUrl = jsonObj.getJSONObject("dataObject").getString(
                                        "photo");
                                GiantLog.d(TAG, " photo url:" + picUrl);
                                SharePersistent.getInstance().put(UserInfoActivity.this, "pic_url", picUrl);
                                message.obj = picUrl;
                                message.what = Constant.Message.MESSAGE_UPLOAD_SUCCESS;
                                message.sendToTarget();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not the expected JSON is reported as an upload
                            // failure.
                            mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_UPLOAD_FAILURE);
                        }
                    }

                }

                @Override
                public void onIOException(IOException e) {
                    // I/O errors during upload count as an upload failure, while other errors
                    // below show the connection-failure toast.
                    mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_UPLOAD_FAILURE);
                }

                @Override
                public void onError(Exception e) {
                    mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
                }
            });

        }

    }
    
    /**
     * Uses the same three stored credentials as upLoadImage, sent as query parameters of a GET
     * URL.
     */
    private void getUserInfo() throws Exception {
     // 向服务器获取默认信息

        String baseUrl = "http://api.example/common/account/getinfo";
        String udid = SharePersistent.getInstance().get(this, "udid");
        String uid = SharePersistent.getInstance().get(this, "uid");
        String inner_token = SharePersistent.getInstance().get(this, "inner_token");

        Map<String, String> parame = new HashMap<String, String>();
        parame.put("udid", udid);
        parame.put("uid", uid);
        parame.put("inner_token", inner_token);
        String url = HttpParames.generateHttpGetUrl(baseUrl, parame);
        AsyncHttpRunner asyncHttpRunner = AsyncHttpRunner.requestWithURL(this, url);

        asyncHttpRunner.startAsynRequestString(new AsyncHttpRunner.HttpLoadTextCallBack() {// 重写回调接口

                    @Override
                    public void textLoaded(String response) {
                        // 处理执行http请求
                        GiantLog.d(TAG, "response data after get default user info:" + response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // 业务错误
                            int code = jsonObj.getInt("code");
                            // A non-zero code sends the server's strInfo as obj, which the handler
                            // shows as a toast.
                            if (code != 0) {
                                String strInfo = jsonObj.getString("strInfo");
                                Message message = mUiHandler.obtainMessage();
                                message.obj = strInfo;
                                message.sendToTarget();
                            } else {

                                try {
                                    // A parse failure inside the success handler is only printed,
                                    // so no message is sent and the stored values stay on screen.
                                    handleOnGetUserInfoSuccess(jsonObj);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (JSONException e) {
                            // A malformed top-level reply is only printed as well; nothing reaches
                            // the handler.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A transport error shows the connection-failure toast.
                        mUiHandler.sendEmptyMessage(Constant.Message.MESSAGE_CONNECT_CONNECT_FAILUR);
                    }

                });
    }
    

    private void refreshUI(Bundle bundle) {

        if (bundle != null) {

            String nickName = bundle.getString("nickName");
            int sex = bundle.getInt("sex");
            String signature = bundle.getString("signature");
            String location = bundle.getString("location");
            String newPicUrl = bundle.getString("photo");
            // The avatar is reloaded only for a non-empty URL; otherwise the current image stays.
            if (!TextUtils.isEmpty(newPicUrl)) {
                // 头像地址不为空
                GiantLog.d(TAG, "new pic Url:" + newPicUrl);
                ImageLoader imageLoader = new ImageLoader(this);
                // 加载头像
                imageLoader.DisplayImage(newPicUrl, mUserIco);
            }
            GiantLog.d(TAG, "message location:" + location);
            SharePersistent sharePersistent = SharePersistent.getInstance();
            // Every server value is written to the store, including empty ones. An empty photo
            // therefore clears pic_url, which stops onResume from finishing the profile task.
            sharePersistent.put(this, "nick_name", nickName);
            sharePersistent.put(this, "sex", sex);
            sharePersistent.put(this, "distinct", location);
            sharePersistent.put(this, "signature", signature);
            sharePersistent.put(this, "pic_url", newPicUrl);
           
            // Same 0/other mapping as initialPreference, and it keeps mSex in step for the sex
            // editor.
            if (sex == 0) {
                
                mSexText.setText("男");
                mSex = "0";
            } else {
                mSexText.setText("女");
                mSex = "1";
            }
            // Unlike initialPreference, empty server values replace the row text with placeholder
            // labels.
            if (TextUtils.isEmpty(nickName)) {
                mNickNameText.setText("昵称");
            } else {
                mNickNameText.setText(nickName);
            }
            if (TextUtils.isEmpty(location)) {
                mDistinctText.setText("未知");
            } else {
                // Without the code-to-name map, the row shows the unknown label while the store
                // keeps the raw code saved above.
                if (CityData.getInstance().getCityCodeMapToName() == null) {
                    mDistinctText.setText("未知");
                } else {
                    // The server sends a city code; the looked-up name replaces the code stored
                    // just above, so initialPreference later shows the name.
                    String locationName = CityData.getInstance().getCityCodeMapToName().get(location);
                    GiantLog.d(TAG, "locationName:" + locationName);
                    mDistinctText.setText(locationName);
                    SharePersistent.getInstance().put(this, "distinct", locationName);
                }
            }
            if (TextUtils.isEmpty(signature)) {
                mSignatureText.setText("未设定个性签名");
            } else {
                mSignatureText.setText(signature);
            }
        }

    }

    private void handleOnGetUserInfoSuccess(JSONObject jsonObj) throws Exception {
        // getString on a nested object returns its JSON text, which is parsed again here. A
        // missing key anywhere throws, and getUserInfo's inner catch only prints it.
        String dataObject = jsonObj.getString("dataObject");
        JSONObject jsonObject = new JSONObject(dataObject);
        int sex = jsonObject.getInt("sex");
        String nickName = jsonObject.getString("nickname");
        String signature = jsonObject.getString("signature");
        String photo = jsonObject.getString("photo");
        String location = jsonObject.getString("location");
        String level = jsonObject.getString("level");
        String nextLevelGAP = jsonObject.getString("next_level_gap");
        GiantLog.d(TAG, "location:" + location);
        // The regex matches one literal backslash, so every backslash is removed; for example
        // "img\/a.png" becomes "img/a.png".
        photo = photo.replaceAll("\\\\", "");
        GiantLog.d(TAG, "photo:" + photo);
        // The bundle keys here must match those read by refreshUI; the handler routes this message
        // by MESSAGE_GET_USER_INFO_SUCCCESS.
        Message message = mUiHandler.obtainMessage();
        message.what = Constant.Message.MESSAGE_GET_USER_INFO_SUCCCESS;
        Bundle bundle = new Bundle();
        bundle.putString("nickName", nickName);
        bundle.putInt("sex", sex);
        bundle.putString("level", level);
        bundle.putString("signature", signature);
        bundle.putString("location", location);
        bundle.putString("photo", photo);
        bundle.putString("nextLevelGAP", nextLevelGAP);
        message.setData(bundle);
        message.sendToTarget();

    }

    @Override
    protected void onPause() {
        
        super.onPause();
        // Ends the visit timing that MobclickAgent.onResume started.
        MobclickAgent.onPause(this); // 统计时长
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Downloads the bitmap at params[0] on a background thread and shows it as the avatar on the
     * main thread in onPostExecute.
     */
    class GetImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            URL url = null;
            try {
                // A malformed URL leaves url null, so the task skips the request and returns a
                // null bitmap.
                url = new URL(params[0]);
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                if (url != null) {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases the stream and the connection whether or not the download succeeded.
                try {
                    if (is != null)
                        is.close();
                    if (conn != null)
                        conn.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                    
                }
            }
            
            return bitmap;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result, from a bad URL, an I/O error or undecodable data, leaves the current
            // avatar unchanged.
            if (result != null) {
                mUserIco.setImageBitmap(result);
            }
            super.onPostExecute(result);
        }

    }

}
