package com.galbevel.gamelife.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.adapter.MainFragmentPagerAdapter;
import com.galbevel.gamelife.data.GroupCheckHelper;
import com.galbevel.gamelife.data.TaskHelper;
import com.galbevel.gamelife.data.UserData;
import com.galbevel.gamelife.environment.Constant;
import com.galbevel.gamelife.fragment.GFriendFragment;
import com.galbevel.gamelife.fragment.LocationFragment;
import com.galbevel.gamelife.fragment.MeFragment;
import com.galbevel.gamelife.fragment.MoreFragment;
import com.galbevel.gamelife.model.ActivityManager;
import com.galbevel.gamelife.update.UpdateManager;
import com.galbevel.gamelife.util.FaceConversionUtil;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.SharePersistent;
import com.galbevel.gamelife.util.StringUtils;
import com.galbevel.gamelife.util.ToastUtils;

import java.util.ArrayList;

/**
 * Hosts the four main tabs in a ViewPager and listens to GFriendFragment for unread-message counts
 * to drive the new-message badge.
 */
public class MainHomeActivity extends FragmentActivity implements GFriendFragment.OnGetLatestMsgListener {

    private static final String TAG = "MainHomeActivity";

    private LinearLayout mTab1Layout, mTab2Layout, mTab3Layout, mTab4Layout;
    private ImageView ivBottomLine;
    private ImageView mNewMessageSign, mNewTaskSign;
    private ImageView moreButton;

    private RadioButton gFriendButton, locationButton, meButon;
    private TextView tvTabGfriend, tvTabLocation, tvTabMe, tvTabMore;

    private ViewPager mViewPager;// 页卡内容

    private Resources resources; // 资源

    private ArrayList<Fragment> fragmentsList;

    private int currIndex = 0;// 当前界面ID

    private int bottomLineWidth;// 光标宽度

    private int offset = 0;// 偏移量

    private int position_one;// 位置

    private int position_two;

    private int position_three;

    private MainFragmentPagerAdapter mainFragmentPagerAdapter;

    /**
     * Any message carrying an obj is toasted first, whatever its what. Only
     * MESSAGE_GET_TASK_INFO_SUCCCESS touches the task badge, and it reads
     * UserData.hasTaskNotFinished rather than the hasNewTask() check used in onResume.
     */
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.obj != null) {
                ToastUtils.showTextToast(MainHomeActivity.this, msg.obj.toString());
            }

            switch (msg.what) {
                // show or hide the new task sign
                case Constant.Message.MESSAGE_GET_TASK_INFO_SUCCCESS:
                    if (UserData.hasTaskNotFinished) {
                        mNewTaskSign.setVisibility(View.VISIBLE);
                    } else {
                        mNewTaskSign.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or requesting the window feature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.main_home);

        // Registers this activity so ActivityManager.exit() from the exit dialog can reach it.
        ActivityManager.getInstance().addActivity(this);  // add activity object to ativitySet to manage activity

        // Cached here because tabChangeHandle reads colors through it, and it can run as soon as
        // InitViewPager selects a page.
        resources = this.getResources();

        UpdateManager.checkNewVersion(this, null);

        // Keep this order. InitViewPager may select a page from the intent extra, which runs
        // tabChangeHandle. That needs the views from InitTextView and the positions from
        // InitWidth.
        initalData();

        InitWidth();

        InitTextView();

        InitViewPager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Task info is requested only when a non-empty uid is stored. Any exception is
            // swallowed so the badge refresh below still runs.
            final String uid = SharePersistent.getInstance().get(MainHomeActivity.this, "uid");
            if (!StringUtils.isEmpty(uid)) {
                //get task info
                TaskHelper.getTaskInfo(MainHomeActivity.this, mUiHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        GiantLog.d(TAG, " main activty resumed");

        //if has new unread message,show new message sign
        if (UserData.hasNewUnReadMessage) {
            mNewMessageSign.setVisibility(View.VISIBLE);
        } else {
            mNewMessageSign.setVisibility(View.GONE);
        }

        //when there is a new task,show sign
        if (UserData.getInstance().hasNewTask()) {
            mNewTaskSign.setVisibility(View.VISIBLE);
        } else {
            mNewTaskSign.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the add-friend guide only when the user has no group and the "has_shown_add_gfriend"
     * flag is unset. This method never sets that flag, so the guide reappears on every create
     * until something else does.
     */
    private void initalData() {

        boolean hasUserGroup = GroupCheckHelper.checkUserHasGroup(MainHomeActivity.this);
        boolean hasShowAddGfriend = SharePersistent.getInstance().getBoolean(MainHomeActivity.this, "has_shown_add_gfriend");
        GiantLog.d(TAG, " hasUserGroup:" + hasUserGroup);

        if (!hasUserGroup && !hasShowAddGfriend) {
            Intent intent = new Intent(MainHomeActivity.this, AddGriendUserGuideActivity.class);
            startActivity(intent);
        }

        //initial face conversion in background
        new Thread(new Runnable() {
            @Override
            public void run() {
                FaceConversionUtil.getInstace().getFileText(MainHomeActivity.this);
            }
        }).start();
    }

    /**
     * init text view
     */
    private void InitTextView() {
        tvTabGfriend = (TextView) findViewById(R.id.tv_tab_g_friend);
        tvTabLocation = (TextView) findViewById(R.id.tv_tab_location);
        tvTabMe = (TextView) findViewById(R.id.tv_tab_me);
        tvTabMore = (TextView) findViewById(R.id.tv_tab_more);

        gFriendButton = (RadioButton) findViewById(R.id.gFriendButton);
        locationButton = (RadioButton) findViewById(R.id.location);
        meButon = (RadioButton) findViewById(R.id.me);
        moreButton = (ImageView) findViewById(R.id.more);

        mNewMessageSign = (ImageView) findViewById(R.id.newMessageSign);
        mNewTaskSign = (ImageView) findViewById(R.id.newTaskSign);

        mTab1Layout = (LinearLayout) findViewById(R.id.tab1Layout);
        mTab2Layout = (LinearLayout) findViewById(R.id.tab2Layout);
        mTab3Layout = (LinearLayout) findViewById(R.id.tab3Layout);
        mTab4Layout = (LinearLayout) findViewById(R.id.tab4Layout);

        mTab1Layout.setOnClickListener(new MyOnClickListener(0));
        mTab2Layout.setOnClickListener(new MyOnClickListener(1));
        mTab3Layout.setOnClickListener(new MyOnClickListener(2));
        mTab4Layout.setOnClickListener(new MyOnClickListener(3));

        gFriendButton.setOnClickListener(new MyOnClickListener(0));
        locationButton.setOnClickListener(new MyOnClickListener(1));
        meButon.setOnClickListener(new MyOnClickListener(2));
        moreButton.setOnClickListener(new MyOnClickListener(3));
    }

    /**
     * init view pager
     */
    private void InitViewPager() {
        GiantLog.d(TAG, " initla view pager mainhome  onCreate execeuted");

        mViewPager = (ViewPager) findViewById(R.id.vPager);

        fragmentsList = new ArrayList<Fragment>();

        Fragment gFriendFragment = new GFriendFragment();

        Fragment locationFragment = new LocationFragment();

        Fragment meFragment = new MeFragment();

        Fragment moreFragment = new MoreFragment();

        fragmentsList.add(gFriendFragment);
        fragmentsList.add(locationFragment);
        fragmentsList.add(meFragment);
        fragmentsList.add(moreFragment);

        mainFragmentPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList);

        mViewPager.setAdapter(mainFragmentPagerAdapter);

        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        initialData();
    }

    /**
     * initial data
     */
    private void initialData() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // "current_index" selects the starting tab and must be 0 to 3, matching the
            // fragmentsList order. A missing key reads as 0.
            mViewPager.setCurrentItem(bundle.getInt("current_index"));
        }
        ((GFriendFragment) mainFragmentPagerAdapter.getItem(0))
                .setOnGetLatestMsgListener(this);
    }

    /**
     * initial width
     */
    private void InitWidth() {
        ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
        // Reads the declared layout width. It is only meaningful as a fixed pixel size, since
        // MATCH_PARENT and WRAP_CONTENT give negative values here.
        bottomLineWidth = ivBottomLine.getLayoutParams().width;
        Log.d(TAG, "cursor imageview width=" + bottomLineWidth);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Each tab is a quarter of the screen. Example: screenW 1080 and line width 120 give a
        // quarter of 270, offset (270 - 120) / 2 = 75, and positions 270, 540, 810.
        offset = (int) ((screenW / 4.0 - bottomLineWidth) / 2);
        position_one = (int) (screenW / 4.0);
        position_two = position_one * 2;
        position_three = position_one * 3;
    }

    @Override
    public void onAccessSuccess(int totalUnreadMessageCount) {
        // Any nonzero total shows the badge; zero hides it.
        if (totalUnreadMessageCount != 0) {
            mNewMessageSign.setVisibility(View.VISIBLE);
        } else {
            mNewMessageSign.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Swipes and programmatic page changes both restyle the tabs through onPageSelected.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            tabChangeHandle(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }

    /**
     * 导航键点击事件处理
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // Jumps without scroll animation. onPageSelected still fires, so the tab styling
            // follows.
            mViewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Restyles only the previously selected tab (currIndex) back to normal and highlights
     * currentIndex. Each branch reads the old currIndex, so it must be updated last. The more tab
     * is an ImageView, so it is restored with setImageResource, while the others use background
     * resources.
     */
    private void tabChangeHandle(int currentIndex) {
        Animation animation = null;
        switch (currentIndex) {
            case 0:
                if (currIndex == 1) {
                    tvTabLocation.setTextColor(resources.getColor(R.color.lightwhite));
                    locationButton.setBackgroundResource(R.drawable.location);
                    mTab2Layout.setBackgroundResource(0);
                } else if (currIndex == 2) {
                    tvTabMe.setTextColor(resources.getColor(R.color.lightwhite));
                    meButon.setBackgroundResource(R.drawable.me);
                    mTab3Layout.setBackgroundResource(0);
                } else if (currIndex == 3) {
                    tvTabMore.setTextColor(resources.getColor(R.color.lightwhite));
                    moreButton.setImageResource(R.drawable.more);
                    mTab4Layout.setBackgroundResource(0);
                }
                GiantLog.d(TAG, " tab 0 pressed");
                tvTabGfriend.setTextColor(resources.getColor(R.color.white));
                gFriendButton.setBackgroundResource(R.drawable.g_friend_press);
                mTab1Layout.setBackgroundResource(R.drawable.bottom_tab_selected);
                break;

            case 1:
                if (currIndex == 0) {
                    tvTabGfriend.setTextColor(resources.getColor(R.color.lightwhite));
                    gFriendButton.setBackgroundResource(R.drawable.g_friend);
                    mTab1Layout.setBackgroundResource(0);
                } else if (currIndex == 2) {
                    tvTabMe.setTextColor(resources.getColor(R.color.lightwhite));
                    meButon.setBackgroundResource(R.drawable.me);
                    mTab3Layout.setBackgroundResource(0);
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(position_three, position_one, 0, 0);
                    tvTabMore.setTextColor(resources.getColor(R.color.lightwhite));
                    moreButton.setImageResource(R.drawable.more);
                    mTab4Layout.setBackgroundResource(0);
                }
                tvTabLocation.setTextColor(resources.getColor(R.color.white));
                locationButton.setBackgroundResource(R.drawable.location_press);
                mTab2Layout.setBackgroundResource(R.drawable.bottom_tab_selected);
                break;
            case 2:
                if (currIndex == 0) {
                    tvTabGfriend.setTextColor(resources.getColor(R.color.lightwhite));
                    gFriendButton.setBackgroundResource(R.drawable.g_friend);
                    mTab1Layout.setBackgroundResource(0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, position_two, 0, 0);
                    tvTabLocation.setTextColor(resources.getColor(R.color.lightwhite));
                    locationButton.setBackgroundResource(R.drawable.location);
                    mTab2Layout.setBackgroundResource(0);
                } else if (currIndex == 3) {
                    tvTabMore.setTextColor(resources.getColor(R.color.lightwhite));
                    moreButton.setImageResource(R.drawable.more);
                    mTab4Layout.setBackgroundResource(0);
                }
                tvTabMe.setTextColor(resources.getColor(R.color.white));
                meButon.setBackgroundResource(R.drawable.me_press);
                mTab3Layout.setBackgroundResource(R.drawable.bottom_tab_selected);
                break;
            case 3:
                if (currIndex == 0) {
                    tvTabGfriend.setTextColor(resources.getColor(R.color.lightwhite));
                    gFriendButton.setBackgroundResource(R.drawable.g_friend);
                    mTab1Layout.setBackgroundResource(0);
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(position_one, position_three, 0, 0);
                    tvTabLocation.setTextColor(resources.getColor(R.color.lightwhite));
                    locationButton.setBackgroundResource(R.drawable.location);
                    mTab2Layout.setBackgroundResource(0);
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(position_two, position_three, 0, 0);
                    tvTabMe.setTextColor(resources.getColor(R.color.lightwhite));
                    meButon.setBackgroundResource(R.drawable.me);
                    mTab3Layout.setBackgroundResource(0);
                }
                tvTabMore.setTextColor(resources.getColor(R.color.white));
                moreButton.setImageResource(R.drawable.more_press);
                mTab4Layout.setBackgroundResource(R.drawable.bottom_tab_selected);
                break;
            default:
                break;
        }

        // Also runs for indexes outside 0 to 3, which leaves no tab highlighted.
        currIndex = currentIndex;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and opens the exit confirmation instead of finishing this
        // activity. Other keys return false.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            handled = true;
        }
        return handled;
    }

    /**
     * exit app go to dialog show UI
     */
    private void exitApp() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainHomeActivity.this);
        alertDialog.setTitle(getText(R.string.dialog_title));
        alertDialog.setMessage(getText(R.string.exit_hint));
        alertDialog.setNegativeButton(getText(R.string.cancel_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.setPositiveButton(getText(R.string.confirm_text), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityManager.getInstance().exit();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GiantLog.d(TAG, " main home onDestroy ");
    }
}
