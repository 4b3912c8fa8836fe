/*
 * Feeds a pager with one question fragment per list entry, giving every page the same type string.
 */
package com.drarovik.main.question2;

import android.support.v4.app.Fragment;

import com.drarovik.main.retrofit.result.ChapterHomeworkResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 做题页面adapter
 * 
 */
public class QuestionPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

	/**
	 * Holds the caller's list itself, so the page count follows that list's size.
	 */
	private List<ChapterHomeworkResult.Children> questions = new ArrayList<>();
	private String type = "";

	public QuestionPagerAdapter(android.support.v4.app.FragmentManager fm, List<ChapterHomeworkResult.Children> list, String type) {
		super(fm);
		questions = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment every time it is called; the state pager adapter may destroy pages
		// and call this again for the same position.
		return new QuestionTopicFragment2(position, questions.get(position), type);
	}

}
