/*
 * Adds a pull-to-refresh header above a ListView's items; negative top padding keeps the header
 * hidden. dispatchTouchEvent records where a drag starts while the list is at its top, maps the
 * finger's distance to a state and to the header's padding, and on release either refreshes or
 * collapses. setState shows the arrow, spinner and hint for each state. The header stays open in
 * REFRESHING until onRefreshComplete collapses it and stamps the time. Every touch event still
 * goes on to the ListView.
 */
package com.galbevel.gamelife.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.util.GiantLog;
import com.galbevel.gamelife.util.TimeUtil;

import java.util.Date;

/**
 * 下拉刷新的listview: 在列表顶部下拉超过头部高度后松开即刷新
 */
public class PullListView extends ListView {

    private static final String TAG = "PullListView";

    private static final int DONE = 0; // 头部收起
    private static final int PULL_TO_REFRESH = 1; // 下拉中, 未超过头部高度
    private static final int RELEASE_TO_REFRESH = 2; // 超过头部高度, 松开刷新
    private static final int REFRESHING = 3; // 刷新中

    private View mHeadView;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private TextView mTipsTextView;
    private TextView mLastUpdatedTextView;
    private int mHeadHeight;
    private int mState = DONE;
    private boolean mIsRecorded; // 是否已记下下拉的起点
    private float mStartY;
    private OnRefreshListener mRefreshListener;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullListView(Context context) {
        super(context);
        init(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mHeadView = LayoutInflater.from(context).inflate(R.layout.pull_listview_head, null);
        mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
        mProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
        mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);

        // The header is measured once with no constraints to learn its natural height before any
        // layout pass; that height is the refresh threshold.
        mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadHeight = mHeadView.getMeasuredHeight();
        GiantLog.d(TAG, " head height:" + mHeadHeight);
        // A top padding of minus the height pushes the header fully out of view.
        mHeadView.setPadding(0, -mHeadHeight, 0, 0);
        // Passing false makes the header unselectable.
        addHeaderView(mHeadView, null, false);
    }

    public void setonRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            if (!mIsRecorded) {
                // 列表在顶部时才开始下拉
                if (getFirstVisiblePosition() == 0 && mState != REFRESHING) {
                    mIsRecorded = true;
                    mStartY = event.getY();
                }
            } else {
                // Distance since the start, one to one with the finger: with a 60 px header, 80
                // gives RELEASE_TO_REFRESH, 30 gives PULL_TO_REFRESH and -10 gives DONE.
                int pulled = (int) (event.getY() - mStartY);
                if (pulled > mHeadHeight) {
                    setState(RELEASE_TO_REFRESH);
                } else if (pulled > 0) {
                    setState(PULL_TO_REFRESH);
                } else {
                    setState(DONE);
                }
                // Reveals as much header as was pulled: 30 gives padding -30 (half shown), 80
                // gives 20 (fully shown with a gap), and a negative pull keeps it hidden.
                mHeadView.setPadding(0, Math.max(pulled, 0) - mHeadHeight, 0, 0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Releasing a gesture that never started a pull leaves the header alone.
            if (mIsRecorded) {
                mIsRecorded = false;
                // The state set by the last MOVE decides, so a drag pulled back under the header
                // height does not refresh.
                if (mState == RELEASE_TO_REFRESH) {
                    onRefresh();
                } else {
                    setState(DONE);
                }
            }
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void setState(int state) {
        mState = state;
        switch (state) {
        case PULL_TO_REFRESH:
        case RELEASE_TO_REFRESH:
            mProgressBar.setVisibility(View.GONE);
            mArrowImageView.setVisibility(View.VISIBLE);
            // 箭头朝下: 下拉刷新, 朝上: 松开刷新
            mArrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
            mTipsTextView.setText(state == RELEASE_TO_REFRESH ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
            break;
        case REFRESHING:
            // Zero padding shows the header at its natural height while refreshing.
            mHeadView.setPadding(0, 0, 0, 0);
            mProgressBar.setVisibility(View.VISIBLE);
            mArrowImageView.setVisibility(View.GONE);
            mTipsTextView.setText(R.string.xlistview_header_hint_loading);
            break;
        case DONE:
            mHeadView.setPadding(0, -mHeadHeight, 0, 0);
            mProgressBar.setVisibility(View.GONE);
            mArrowImageView.setVisibility(View.VISIBLE);
            mArrowImageView.setRotation(0);
            mTipsTextView.setText(R.string.xlistview_header_hint_normal);
            break;
        }
    }

    /**
     * 显示刷新中的头部并刷新
     */
    public void onRefresh() {
        setState(REFRESHING);
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /**
     * 刷新完成, 收起头部
     */
    public void onRefreshComplete() {
        setState(DONE);
        mLastUpdatedTextView.setText(getContext().getString(R.string.xlistview_header_last_time)
                + TimeUtil.formatTime(new Date()));
    }
}
