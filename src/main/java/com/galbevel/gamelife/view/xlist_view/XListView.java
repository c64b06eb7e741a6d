/*
 * Lets the visible height of an XListViewHeader follow a downward drag at the top of the list, and
 * reports an upward drag at the bottom. dispatchTouchEvent applies each event's movement to the
 * header through updateHeaderHeight. On release it calls onRefresh if the header was pulled past
 * its measured height, then always animates the header closed with a Scroller that computeScroll
 * reads frame by frame. An upward drag at the last row calls onLoadMore on release. Each pull can
 * be turned off, and every touch still goes on to the ListView.
 */
package com.galbevel.gamelife.view.xlist_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

import com.galbevel.gamelife.util.GiantLog;

/**
 * 带下拉刷新头部(XListViewHeader)的listview: 在列表顶部把头部拉出超过其高度后松开即刷新
 */
public class XListView extends ListView {

    private static final String TAG = "XListView";
    private final static int SCROLL_DURATION = 400; // 头部收起的时长

    private XListViewHeader mHeaderView;
    private int mHeaderViewHeight; // 头部内容的高度
    private int mPulledHeight; // 头部已拉出的高度
    private Scroller mScroller; // 收起头部
    private IXListViewListener mListViewListener;

    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mIsPullRefreshing; // 下拉刷新时头部是否显示刷新进度

    private float mLastY;
    private boolean mIsPullingDown; // 在列表顶部下拉
    private boolean mIsPullingUp; // 在列表底部上拉

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        // The interpolator decelerates, so the collapse starts fast and slows near zero.
        mScroller = new Scroller(context, new DecelerateInterpolator());
        mHeaderView = new XListViewHeader(context);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Natural height, measured before layout; pulling past it makes the release refresh.
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        GiantLog.d(TAG, " header height:" + mHeaderViewHeight);
        mHeaderView.setVisiableHeight(0);
        addHeaderView(mHeaderView, null, false);
    }

    public void setXListViewListener(IXListViewListener listViewListener) {
        mListViewListener = listViewListener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
    }

    /**
     * 下拉刷新时头部是否显示刷新进度(头部收起时结束)
     */
    public void setIsPullRefreshing(boolean isPullRefreshing) {
        mIsPullRefreshing = isPullRefreshing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = event.getY();
            // Stops a running collapse so a new drag continues from the header's current height.
            mScroller.forceFinished(true);
            break;
        case MotionEvent.ACTION_MOVE:
            float deltaY = event.getY() - mLastY;
            mLastY = event.getY();
            // Once the header is partly out, upward moves shrink it too: at 50 px, a delta of -20
            // leaves 30. The (int) cast drops the fraction of each move.
            if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (mPulledHeight > 0 || deltaY > 0)) {
                // 在顶部下拉, 拉出头部
                mIsPullingDown = true;
                updateHeaderHeight(mPulledHeight + (int) deltaY);
            } else if (mEnablePullLoad && deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
                // 在底部上拉
                mIsPullingUp = true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mIsPullingDown) {
                mIsPullingDown = false;
                // Must be strictly past the height: with a 60 px header, 61 refreshes and 60 does
                // not.
                if (mPulledHeight > mHeaderViewHeight && mListViewListener != null) {
                    if (mIsPullRefreshing) {
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                    }
                    mListViewListener.onRefresh();
                }
                // Runs whether or not a refresh started.
                resetHeaderHeight();
            }
            if (mIsPullingUp) {
                mIsPullingUp = false;
                if (mListViewListener != null) {
                    mListViewListener.onLoadMore();
                }
            }
            break;
        }
        return super.dispatchTouchEvent(event);
    }

    private void updateHeaderHeight(int height) {
        mPulledHeight = Math.max(height, 0);
        mHeaderView.setVisiableHeight(mPulledHeight);
        mHeaderView.setState(mPulledHeight > mHeaderViewHeight ? XListViewHeader.STATE_READY
                : XListViewHeader.STATE_NORMAL);
        // Keeps the list at its first row while the header grows.
        setSelection(0); // 拉出头部时停在顶部
    }

    /**
     * 收起头部
     */
    private void resetHeaderHeight() {
        // Animates from the current height to 0 over 400 ms; invalidate() leads to computeScroll
        // on the next draw.
        mScroller.startScroll(0, mPulledHeight, 0, -mPulledHeight, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mPulledHeight = mScroller.getCurrY();
            mHeaderView.setVisiableHeight(mPulledHeight);
            // Returns to the normal hint once fully closed, ending any refreshing display.
            if (mPulledHeight == 0) {
                mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            }
            // Asks for another frame until the Scroller finishes.
            postInvalidate();
        }
        super.computeScroll();
    }
}
