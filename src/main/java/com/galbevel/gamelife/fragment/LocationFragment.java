/*
 * Fragment for the location tab that shows only a title and a tip. onCreateView inflates the
 * location layout and keeps its four views. onStart sets the tab title and tip text and hides the
 * back and edit buttons.
 */
package com.galbevel.gamelife.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamelife.R;

public class LocationFragment extends Fragment {

	private static final String TAG = "LocationFragment";

	private TextView mTopTitle;
	private ImageView mBackButton;
	private ImageView mEditButton;
	private TextView mTipText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.location, container, false);
		mTopTitle = (TextView) contentView.findViewById(R.id.topTitle);
		mBackButton = (ImageView) contentView.findViewById(R.id.backButton);
		mEditButton = (ImageView) contentView.findViewById(R.id.editButton);
		mTipText = (TextView) contentView.findViewById(R.id.tipText);
		return contentView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Done in onStart, after the views exist, and repeated each time the fragment starts
		// again.
		mTopTitle.setText(getText(R.string.tab_2));
		mBackButton.setVisibility(View.GONE);
		mEditButton.setVisibility(View.GONE);
		mTipText.setText(getText(R.string.location_tip));
	}
}
