/*
 * Pager adapter over a caller-supplied list of home-tab fragments. Position n returns the nth
 * fragment in that list, and the page count is the list's size.
 */
package com.galbevel.gamelife.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 首页各个tab的fragment
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragmentsList;

	public MainFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
		super(fm);
		this.mFragmentsList = fragmentsList;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentsList.size();
	}

}
