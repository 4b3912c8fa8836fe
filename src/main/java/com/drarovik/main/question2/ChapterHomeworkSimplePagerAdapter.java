/*
 * Pages a list of ChapterHomeworkResult items, giving each page a new QuestionTopicFragment built
 * from its position and item.
 */
package com.drarovik.main.question2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarovik.main.retrofit.result.ChapterHomeworkResult;

import java.util.ArrayList;
import java.util.List;

public class ChapterHomeworkSimplePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    /**
     * Replaced by the caller's list in the constructor and read directly by getCount and getItem,
     * so that list must be non-null.
     */
    private List<ChapterHomeworkResult> items = new ArrayList<ChapterHomeworkResult>();

    public ChapterHomeworkSimplePagerAdapter(FragmentManager fm, List<ChapterHomeworkResult> items) {
        super(fm);
        this.items = items;
    }


    /**
     * Replaces the list reference only; the pager uses it after notifyDataSetChanged is called.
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
        // A new fragment is built per call from the zero-based position and the item at that
        // index.
        //在调用这个方法的时候，你会传入当前页面的位置
        return new QuestionTopicFragment(position,items.get(position));
    }
}
