/*
 * A pull-down list header whose only visible part is an inflated container; callers grow or shrink
 * it with setVisiableHeight and switch the progress bar with setState. Bottom gravity keeps the
 * inflated content pinned to the lower edge, so as the height shrinks the top is cut off first.
 * getVisiableHeight reads the container's laid-out height, which may lag a height just set until
 * the next layout pass.
 */
package com.galbevel.gamelife.view.xlist_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.util.GiantLog;

public class XListViewHeader extends LinearLayout {
	private LinearLayout mContainer;
	private ProgressBar mProgressBar;
	/**
	 * Starts at STATE_NORMAL to match the bar hidden in initView, so a first
	 * setState(STATE_NORMAL) returns early.
	 */
	private int mState = STATE_NORMAL;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;
	
	private final int ROTATE_ANIM_DURATION = 180;
	
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	
	private void initView(Context context) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.chat_listview_header, null);
		
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
		// findViewById searches this view's children, so it finds the bar inside the inflated
		// container.
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mProgressBar.setVisibility(View.GONE);
	}
	
	public void setState(int state) {
		// STATE_READY matches neither branch below, so the bar keeps its current visibility and
		// the state is only recorded.
		if (state == mState) return ;
		
		if (state == STATE_REFRESHING) {	// 显示进度,不需要箭头、不显示文字
			GiantLog.d("tag", "loading refershing");
			mProgressBar.setVisibility(View.VISIBLE);
		} else if (state == STATE_NORMAL){
			mProgressBar.setVisibility(View.GONE);
		}
		
		mState = state;
	}
	
	public void setVisiableHeight(int height) {
		// Clamps negatives, so -12 sets a height of 0 rather than a negative layout height.
		if (height < 0)
			height = 0;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
				.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return mContainer.getHeight();
	}

}
