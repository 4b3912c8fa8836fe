/*
 * Supplies a ViewPager with one ChapterQuestionFragment per child in the list it is given,
 * building each page on demand from its position.
 */
package com.drarovik.main.question2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.drarovik.main.retrofit.result.ChapterHomeworkResult;

import java.util.ArrayList;
import java.util.List;

public class ChapterPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private List<ChapterHomeworkResult.Children> children=new ArrayList<ChapterHomeworkResult.Children>();

    public ChapterPagerAdapter(FragmentManager fm, List<ChapterHomeworkResult.Children> children) {
        super(fm);
        this.children=children;
    }

    @Override
    public int getCount() {
        return children.size();
    }

    @Override
    public Fragment getItem(int position) {
      // A new fragment is made on each call and given the zero-based position and that position's
      // child.
      return new ChapterQuestionFragment(position,children.get(position));
    }


}
