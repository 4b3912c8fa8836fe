/*
 * Hosts three collection pages in a ViewPager with three tab buttons above it, keeping tab
 * selection and page in step both ways. The tabs array and the fragment list share one order, so
 * tab index i always means page i. The activity listens on EventBus for FlagState events and, when
 * one is checked, asks the pager adapter to refresh. It registers in onCreate and unregisters in
 * onDestroy, so events are only handled while the activity exists.
 */
package com.drarovik.main.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.adapter.FragmentListAdapter;
import com.drarovik.main.event.FlagState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 答题收藏
 */
public class MyCollectionAct extends BaseActivity {
    private ViewPager pager;
    private TextView onButton;
    private TextView doneButton;
    private TextView closeButton;

    @Override
    protected int getContentView() {
        return R.layout.layout_collection;
    }

    /**
     * Called on the main thread for each FlagState posted; only events with checked set cause a
     * refresh, and the others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handMapEvent(FlagState event) {
        if(event.checked) {
            pager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The isRegistered check stops a second register call from EventBus if onCreate runs again
        // for this same instance.
        if(!EventBus.getDefault().isRegistered(this)){
           EventBus.getDefault().register(this);
       }
        super.onCreate(savedInstanceState);
        pager = (ViewPager) findViewById(R.id.pager);
        onButton = (TextView) this.findViewById(R.id.btn_on);
        doneButton = (TextView) this.findViewById(R.id.btn_done);
        closeButton = (TextView) this.findViewById(R.id.btn_close);
        // Order must match the fragment order below: on, done, close map to pages 0, 1, 2.
        final TextView[] tabs = new TextView[]{this.onButton, doneButton, closeButton};
        // The first tab starts selected because the pager opens on page 0.
        onButton.setSelected(true);
        pager = (ViewPager) findViewById(R.id.pager);
        onButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Marks the tapped tab selected and every other tab unselected, then moves the
                // pager to the tapped tab's index, e.g. tapping doneButton selects tab 1 and shows
                // page 1.
                for(int i = 0; i < tabs.length; ++i) {
                    if(v.equals(tabs[i])) {
                        v.setSelected(true);
                        pager.setCurrentItem(i);
                    } else {
                        tabs[i].setSelected(false);
                    }
                }

            }
        });
        this.doneButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Same loop as the first tab; the index found for doneButton is 1.
                for(int i = 0; i < tabs.length; ++i) {
                    if(v.equals(tabs[i])) {
                        v.setSelected(true);
                        pager.setCurrentItem(i);
                    } else {
                        tabs[i].setSelected(false);
                    }
                }

            }
        });
        this.closeButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Same loop again; the index found for closeButton is 2.
                for(int i = 0; i < tabs.length; ++i) {
                    if(v.equals(tabs[i])) {
                        v.setSelected(true);
                        pager.setCurrentItem(i);
                    } else {
                        tabs[i].setSelected(false);
                    }
                }

            }
        });
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new CollectionDoingFragment());
        fragments.add(new CollectionDoneFragment());
        fragments.add(new CollectionFragment());

        FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        // A limit equal to the page count keeps all three fragments alive, so switching tabs does
        // not rebuild them.
        pager.setOffscreenPageLimit(fragments.size());
        pager.setAdapter(adapter);
        // Keeps the tabs in step when the user swipes between pages instead of tapping a tab.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly the tab at the new position is selected; the rest are cleared.
                for (int i = 0; i < tabs.length; i++) {
                    if (position == i) {
                        tabs[position].setSelected(true);
                    } else {
                        tabs[i].setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering in onDestroy matches the register in onCreate, so EventBus keeps no
        // subscription to the finished activity.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
