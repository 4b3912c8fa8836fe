/*
 * Shows chapter-practice groups loaded from the server, lets the user switch group from a
 * drop-down popup, and opens a chapter's exercises. onCreate wires the views, shows a loading
 * dialog and starts ChapterLoadTask. That task's background fetch sends the exam id and user id,
 * and its onPostExecute fills the shared results list and shows the first group's chapters. The
 * popup lists the same results through typeAdapter, and tapping an entry copies that group's
 * chapters into the list behind the main ListView. Both lists are changed in place, so the
 * adapters built in onCreate keep seeing current data.
 */
package com.drarovik.main.question;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.adapter.MeChapterPracticeAdapter;
import com.drarovik.main.adapter.MeChapterPracticeItemAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MeChapterPracticeResult;
import com.drarovik.main.retrofit.result.MeChapterPracticeResult.Chapter;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.FullScreenPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 章节练习
 */

public class MeChapterPracticeAct extends BaseActivity{
    private RelativeLayout rootLayout;
    private ListView listView;
    private TextView titleView;
    private ImageView arrowImage;
    private LinearLayout emptyLayout;
    /**
     * Feeds the popup's list; it wraps the results list, so it reflects whatever ChapterLoadTask
     * put there.
     */
    private MeChapterPracticeAdapter typeAdapter;
    /**
     * Feeds the main ListView from the chapters list; callers must call notifyDataSetChanged after
     * changing that list.
     */
    private MeChapterPracticeItemAdapter chapterAdapter;
    private FullScreenPopup typePopup;
    /**
     * Chapters of the currently chosen group; cleared and refilled rather than reassigned so
     * chapterAdapter keeps the same list instance.
     */
    private List<Chapter> chapters = new ArrayList<>();
    /**
     * Every group returned by the server, in server order; popup row positions index straight into
     * this list.
     */
    private List<MeChapterPracticeResult> results = new ArrayList<>();

    @Override
    protected int getContentView() {
        return R.layout.layout_chapter_prctice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (TextView) findViewById(R.id.tv_name);
        listView = (ListView) findViewById(R.id.listView);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        arrowImage = (ImageView) findViewById(R.id.img_jiantou);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        typeAdapter = new MeChapterPracticeAdapter(MeChapterPracticeAct.this, results);
        chapterAdapter = new MeChapterPracticeItemAdapter(MeChapterPracticeAct.this, chapters);
        listView.setAdapter(chapterAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A chapter can only be opened by a logged-in user; with no user id the login
                // screen opens instead and the tap is dropped.
                if (StringUtils2.isEmpty(App.getUid())) {
                    openActivity(LoginAct.class);
                    return;
                }
                // The position maps directly to chapters because the ListView has no header views.
                Chapter chapter = chapters.get(position);
                // Only chapters whose item count is present and not "0" are opened; an empty or
                // "0" count shows a toast and goes nowhere.
                if ((!StringUtils2.isEmpty(chapter.item_num)) && (!"0".equals(chapter.item_num))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", chapter.id);
                    bundle.putString("subject_id", chapter.subject_id);
                    bundle.putString("year", chapter.year);
                    bundle.putString("item_num", chapter.item_num);
                    bundle.putString("name", chapter.title);
                    bundle.putString("type", "1");
                    bundle.putString("typeTopic", "3");
                    openActivity(ChapterHomeworkAct.class, bundle);
                } else {
                    ToastUtil.show("");
                }
            }
        });
        // The header acts as a toggle: when no popup is showing it opens one and rotates the
        // arrow, otherwise it closes the open popup.
        rootLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if ((typePopup == null) || (!typePopup.isShowing())) {
                    // Rotates about the arrow's own centre from 0 to 180 degrees; setFillAfter
                    // keeps it turned once the 500 ms animation ends, and the dismiss listener
                    // turns it back.
                    RotateAnimation animation = new RotateAnimation(0.0F, 180.0F,
                            Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                    animation.setDuration(500L);
                    animation.setFillAfter(true);
                    arrowImage.startAnimation(animation);
                    showTypePopup(view);
                } else {
                    typePopup.dismiss();
                }
            }
        });
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                finish();
            }
        });
        // The dialog stays up until showChapters dismisses it, which happens whatever the fetch
        // returns.
        LoadingDialogUtil.getInstance().show(MeChapterPracticeAct.this,getString(R.string.tips_loadind));
        // The empty String array becomes the task's params array itself, which is why
        // doInBackground can cast it back to String[].
        new ChapterLoadTask().execute(new String[0]);
    }

    /**
     * Builds a fresh popup on every call, so there is never more than one popup and each one gets
     * the current typeAdapter contents.
     */
    private void showTypePopup(View topView) {
        // Any earlier popup is closed and dropped first; closing a visible one also runs its
        // dismiss listener and turns the arrow back.
        if (typePopup != null) {
            typePopup.dismiss();
            typePopup = null;
        }
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup mPopView = (ViewGroup) inflater.inflate(R.layout.layout_home_pop_type, null);
        ListView showPopListView = (ListView) mPopView.findViewById(R.id.listview_city);
        showPopListView.setAdapter(typeAdapter);
        // Fills the screen below the anchor, so a touch on the dimmed area lands on mPopView and
        // reaches the touch listener below.
        typePopup = new FullScreenPopup(mPopView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mPopView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // The menu key closes a showing popup and consumes the event; every other key
                // passes on.
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (typePopup.isShowing())) {
                    typePopup.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        mPopView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Any touch on the popup's root closes it; returning false lets list rows still
                // receive their own clicks.
                if (typePopup.isShowing()) {
                    typePopup.dismiss();
                    return false;
                }
                return false;
            }
        });
        showPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is cleared to null after closing so the next header tap takes the open
                // branch.
                if (typePopup != null) {
                    typePopup.dismiss();
                    typePopup = null;
                }
                MeChapterPracticeResult result = results.get(position);
                titleView.setText(result.title);
                // The chapters list is refilled in place from the picked group, e.g. picking a
                // group with 4 chapters leaves exactly those 4 rows and hides the empty view.
                if (chapters.size() > 0) {
                    chapters.clear();
                }
                chapters.addAll(results.get(position).chapter);
                if (chapters.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                chapterAdapter.notifyDataSetChanged();
            }
        });
        // Runs for every dismissal, whether from a row tap, a touch, the menu key or the header,
        // so the arrow always returns to 0 degrees.
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5F,
                        Animation.RELATIVE_TO_SELF, 0.5F);
                animation.setDuration(500L);
                animation.setFillAfter(true);
                arrowImage.startAnimation(animation);
            }
        });
        // Focusable lets the popup take key events; outside touch together with a non-null
        // background drawable lets a tap outside close it.
        typePopup.setFocusable(true);
        typePopup.setOutsideTouchable(true);
        typePopup.setBackgroundDrawable(new BitmapDrawable());
        typePopup.showAsDropDown(topView);
    }

    /**
     * Raw AsyncTask: params, result and progress are all Object, so the two helpers below do the
     * casting.
     */
    private class ChapterLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on a worker thread, so the network request in fetchChapters blocks there and
            // not on the UI thread.
            return fetchChapters((String[]) params);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object value) {
            // The cast holds because fetchChapters returns either such a list or null.
            showChapters((List<MeChapterPracticeResult>) value);
        }

        /**
         * Returns the server's groups, or null when there is no network, the request reports
         * failure or anything throws; the caller treats null like an empty result.
         */
        protected List<MeChapterPracticeResult> fetchChapters(String[] params) {
            try {
                if (!((App) getApplicationContext()).isNetworkAvailable()) {
                    LogUtil.log("");
                    return null;
                }

                // The request sends the current exam id and user id; the user id may be empty here
                // because login is only required to open a chapter.
                Map<String, Object> args = new HashMap<>();
                args.put("examid", App.getExamId());
                args.put("uid", App.getUid());
                JSONCallback<MeChapterPracticeResult[]> result = new APIUtils.RequestBuilder<>(null, MeChapterPracticeResult[].class)
                        .request(getResources(), R.string.api_practice_url, args, MeChapterPracticeAct.this);
                if (result.getSuccess()) {
                    // Arrays.asList wraps the returned array as a fixed-size list; showChapters
                    // copies it into results, so results stays growable.
                    return Arrays.asList(result.getData());
                } else {
                    LogUtil.log(result.getSuccess() + "/" + result.getMsg());
                }
            } catch (Exception e) {
                LogUtil.log("" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * Runs on the UI thread after the fetch; it always closes the loading dialog, then either
         * fills the lists or shows the empty view.
         */
        protected void showChapters(List<MeChapterPracticeResult> value) {
            LogUtil.log("前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            if (value != null && value.size() > 0) {
                if (results.size() > 0) {
                    results.clear();
                }
                results.addAll(value);
                // The first group becomes the default selection, both for the header title and for
                // the chapter list.
                titleView.setText(value.get(0).title);
                // A first group with no chapters only shows the empty view; the chapter list and
                // its adapter are left as they were.
                if (value.get(0).chapter.size() > 0) {
                    if (chapters.size() > 0) {
                        chapters.clear();
                    }
                    chapters.addAll(value.get(0).chapter);
                    chapterAdapter.notifyDataSetChanged();
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

    }
}
