/*
 * Pages through a fixed list of fragments. getItemPosition returns POSITION_NONE for every
 * fragment, so each notifyDataSetChanged makes the pager treat every page as changed and rebuild
 * it. The list passed in supplies both the page count and the fragment for each page.
 */
package com.drarovik.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListAdapter extends FragmentPagerAdapter {
	public FragmentListAdapter(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
		
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	private List<Fragment> fragments ;
}
