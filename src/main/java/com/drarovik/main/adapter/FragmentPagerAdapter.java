package com.drarovik.main.adapter;

import android.support.v4.app.Fragment;

import java.util.List;

public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	/**
	 * The list is kept by reference, not copied, so the pages follow its current contents.
	 */
	private List<Fragment> fragments;

	public FragmentPagerAdapter(android.support.v4.app.FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	// page at the given position
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	// number of pages
	@Override
	public int getCount() {
		return fragments.size();
	}

	// always reports "position none" so pages are rebuilt on data changes
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
