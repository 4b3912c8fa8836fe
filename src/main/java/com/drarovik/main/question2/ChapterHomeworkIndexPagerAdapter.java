/*
 * Feeds a ViewPager from a list of ChapterHomeworkResult items, creating one
 * ChapterHomeworkQuestionFragment for each page from the item at that position.
 */
package com.drarovik.main.question2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarovik.main.retrofit.result.ChapterHomeworkResult;

import java.util.ArrayList;
import java.util.List;

public class ChapterHomeworkIndexPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    /**
     * The constructor replaces this default with the caller's list, held by reference, so that
     * list must be non-null for getCount to work.
     */
    private List<ChapterHomeworkResult> items = new ArrayList<ChapterHomeworkResult>();

    public ChapterHomeworkIndexPagerAdapter(FragmentManager fm,List<ChapterHomeworkResult> items) {
        super(fm);
        this.items = items;
    }



    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment turns the zero-based position into the one-based number it displays.
        //在调用这个方法的时候，你会传入当前页面的位置
        return new ChapterHomeworkQuestionFragment(position,items.get(position));
    }
}
