/*
 * Pager adapter that turns each entry of a children list into its own page, building a new
 * QuestionFragment3 for a position only when the pager asks for it and passing every page the same
 * type string.
 */
package com.drarovik.main.question2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarovik.main.retrofit.result.ChapterHomeworkResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题适配器
 */
public class ChildPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
	/**
	 * Holds the caller's list itself, not a copy, so getCount follows later changes to it; it must
	 * not be null.
	 */
	private List<ChapterHomeworkResult.Children> children = new ArrayList<ChapterHomeworkResult.Children>();
	private String type = "";

	/**
	 * 构造方法
	 */
	public ChildPagerAdapter(FragmentManager fragmentManager, List<ChapterHomeworkResult.Children> children, String type) {
		super(fragmentManager);
		this.children = children;
		this.type = type;
	}

	@Override
	public int getCount() {
		return children.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Each page gets its zero-based index, the child at that index and the shared type.
		return new QuestionFragment3(position, children.get(position), type);
	}

}
