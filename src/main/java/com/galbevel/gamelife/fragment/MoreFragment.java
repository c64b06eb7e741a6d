/*
 * Backs the "More" tab: a page of three rows that open the about page, the app recommendation page
 * and the feedback conversation. onCreateView inflates the layout and keeps the header and row
 * views, and onStart sets the title, hides both header buttons and attaches one shared click
 * listener to the rows. The Fragment lifecycle runs onCreateView before onStart, so the views are
 * always found before they are used.
 */
package com.galbevel.gamelife.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbevel.gamelife.R;
import com.galbevel.gamelife.activity.AboutActivity;
import com.galbevel.gamelife.activity.AppRecommendActivity;
import com.galbevel.gamelife.activity.ConversationActivity;

public class MoreFragment extends Fragment{
	
	private static final String TAG = "MoreFragment";
	
	private TextView mTopTitle;
	private ImageView mRightButton;
	private ImageView mLeftButton;
	private RelativeLayout mAboutLayout;
	private RelativeLayout mAppRecomandLayout;
	private RelativeLayout mFeedBackLayout;
	
	/**
	 * One listener serves all three rows and picks the activity to open from the clicked view's
	 * id; other ids do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.appRecommand:
				Intent recommadnIntent = new Intent(getActivity(), AppRecommendActivity.class);
				startActivity(recommadnIntent);
				break;
			case R.id.feedBackLayout:
				Intent feedBackIntent = new Intent(getActivity(), ConversationActivity.class);
				startActivity(feedBackIntent);
				break;
			case R.id.aboutLayout:
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.more, container, false);
		mTopTitle = (TextView) contentView.findViewById(R.id.topTitle);
		// The header's edit and back buttons are reused as the right and left buttons.
		mRightButton = (ImageView) contentView.findViewById(R.id.editButton);
		mLeftButton = (ImageView) contentView.findViewById(R.id.backButton);
		
		mAboutLayout = (RelativeLayout)contentView.findViewById(R.id.aboutLayout);
		mAppRecomandLayout = (RelativeLayout)contentView.findViewById(R.id.appRecommand);
		mFeedBackLayout = (RelativeLayout)contentView.findViewById(R.id.feedBackLayout);
		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onStart() {
		super.onStart();

		mLeftButton.setImageResource(R.drawable.btn_refresh);
		mTopTitle.setText(getText(R.string.more));
		// Both header buttons are hidden, leaving only the title.
		mRightButton.setVisibility(View.GONE);
		mLeftButton.setVisibility(View.GONE);
		
		// Listeners are set again on each start; each call replaces the previous one.
		mAboutLayout.setOnClickListener(onClickListener);
		mAppRecomandLayout.setOnClickListener(onClickListener);
		mFeedBackLayout.setOnClickListener(onClickListener);
		
	}
}
