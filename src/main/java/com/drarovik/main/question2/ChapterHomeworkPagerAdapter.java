/*
 * Pages a list of ChapterHomeworkResult items, one QuestionFragment2 per page, and hands the same
 * type string to every page it creates.
 */
package com.drarovik.main.question2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarovik.main.retrofit.result.ChapterHomeworkResult;

import java.util.ArrayList;
import java.util.List;

public class ChapterHomeworkPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private List<ChapterHomeworkResult> items = new ArrayList<ChapterHomeworkResult>();
    /**
     * Set once in the constructor and passed unchanged to every page fragment.
     */
    private String type = "";

    public ChapterHomeworkPagerAdapter(FragmentManager fm,List<ChapterHomeworkResult> items,String type) {
        super(fm);
        this.items = items;
        this.type = type;
    }


    /**
     * Only swaps the list reference; the ViewPager takes up the new count after
     * notifyDataSetChanged is called on this adapter.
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
        // A new fragment is built on each call; position is the zero-based page index.
        //在调用这个方法的时候，你会传入当前页面的位置
        return new QuestionFragment2(position,items.get(position),type);
    }
}
