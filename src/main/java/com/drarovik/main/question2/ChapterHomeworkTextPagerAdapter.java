/*
 * Pages a list of ChapterHomeworkResult items, creating a QuestionFragment for each page and
 * passing every one of them the same text string.
 */
package com.drarovik.main.question2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarovik.main.retrofit.result.ChapterHomeworkResult;

import java.util.ArrayList;
import java.util.List;

public class ChapterHomeworkTextPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private List<ChapterHomeworkResult> items = new ArrayList<ChapterHomeworkResult>();
    /**
     * Fixed by the constructor; every page fragment receives this value unchanged.
     */
    private String text = "";

    public ChapterHomeworkTextPagerAdapter(FragmentManager fm, List<ChapterHomeworkResult> items, String text) {
        super(fm);
        this.items = items;
        this.text = text;
    }


    /**
     * Swaps the list reference; notifyDataSetChanged must follow for the ViewPager to use the new
     * count.
     */
    public void setItems(List<ChapterHomeworkResult> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment for each call, given the zero-based position and its item.
        //在调用这个方法的时候，你会传入当前页面的位置
        return new QuestionFragment(position,items.get(position),text);
    }
}
