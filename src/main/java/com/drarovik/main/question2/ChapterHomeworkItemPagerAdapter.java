/*
 * Feeds a ViewPager from a list of ChapterHomeworkProblemResult.Itemcontent entries, building one
 * ProblemFragment per page; the page count is the list's current size.
 */
package com.drarovik.main.question2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarovik.main.retrofit.result.ChapterHomeworkProblemResult;

import java.util.ArrayList;
import java.util.List;

public class ChapterHomeworkItemPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    /**
     * Overwritten by the caller's list in the constructor; that list is kept by reference, so
     * later changes to it are read directly by getCount and getItem.
     */
    private List<ChapterHomeworkProblemResult.Itemcontent> items = new ArrayList<ChapterHomeworkProblemResult.Itemcontent>();

    public ChapterHomeworkItemPagerAdapter(FragmentManager fm, List<ChapterHomeworkProblemResult.Itemcontent> items) {
        super(fm);
        this.items = items;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position passed on is zero-based, and the item at that index goes with it.
        //在调用这个方法的时候，你会传入当前页面的位置
        return new ProblemFragment(position,items.get(position));
    }
}
