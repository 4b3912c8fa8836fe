/*
 * Course detail screen that plays a lesson video in an embedded VLC player above a three-page
 * pager (chapters, notes, questions), with three tab buttons kept in sync with the pager. The
 * current lesson's id, name, URL and start position (ms) are static fields, written from the
 * Intent in onCreate and replaced on worker threads when the lesson changes. onStart resolves what
 * to play in an AsyncTask, preferring a downloaded file, then the stored lesson URL, then the
 * Intent URL. Before switching lessons or leaving, the position is posted to the server on a new
 * thread. The video view calls back into this activity for full screen and end of playback, and
 * orientation changes resize the player.
 */
package com.drarovik.main.course;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.adapter.FragmentPagerAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.data.LessonDao;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.Lesson;
import com.drarovik.main.retrofit.result.PlayRecord;
import com.drarovik.main.utils.DensityUtil;
import com.drarovik.main.utils.DownloadFactory;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.MyViewPager;
import com.drarovik.main.view.Vlc.MyMediaControllerSmall;
import com.drarovik.main.view.Vlc.MyRelativeLayout;
import com.drarovik.main.view.Vlc.MyVlcVideoView;
import com.yyl.videolist.listeners.UiControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 课程详情
 */
public class CourseDetailsAct extends BaseActivity implements View.OnLayoutChangeListener, MyMediaControllerSmall.FullScreenCallback, UiControl {

    /**
     * Text of the toast shown by playCurrentLesson when there is no network and no downloaded file
     * for the lesson.
     */
    private static String emptyText = "";

    @Override
    protected int getContentView() {
        return R.layout.layout_course_details;
    }

    private TextView nameView;
    private TextView descView;

    private String teacherName = "";
    private String jgcId = "";
    private int savedIndex = 0;
    /**
     * Only incremented inside a debug log call in onCreate.
     */
    private int clickCount = 0;
    private String subjectId = "";
    private String teachingCourseId = "";
    private boolean isMyCourse = false;

    private MyViewPager viewPager;
    private Button onButton;
    private Button doneButton;
    private Button closeButton;
    private ChapterFragment lessonFragment;
    private NoteFragment noteFragment;
    private AskFragment askFragment;

    private LinearLayout tabLayout;

    //进行适配
    private RelativeLayout topLayout;
    private View deviceView;
    private LinearLayout titleLayout;

    private ImageView logoView;

    private ScrollView scrollView;
    private LinearLayout footView;
    private int lastIndex = 0;
    /**
     * Minimum pixel change in the content view's bottom edge before onLayoutChange scrolls; at 0,
     * any change at all qualifies.
     */
    private int scrollThreshold = 0;

    private ViewGroup decorView;
    protected View rootView;

    /**
     * 视频播放
     */
    private static MyVlcVideoView videoView;

    /**
     * 播放视频应用时是的播放进度（ms）
     */
    protected static long playPosition;

    //播放状态
    private int playState = -1;//-1: 初始值

    /**
     * Static, so the value is shared by every instance of this activity; onCreate sets it from the
     * Intent and playLesson overwrites it from a worker thread.
     */
    protected static String lessonId;
    protected static String lessonName;
    protected static String videoUrl;

    private MyRelativeLayout videoLayout;
    private List<Fragment> fragments;

    private long startTime = 0;
    private long lastUpdate = 0;

    @Override
    protected void onCreate(Bundle bundle) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        isHideStatusBar = true;
        super.onCreate(bundle);

        LogUtil.debug("onCreate: 是否oncreate");
        LogUtil.debug("" + clickCount++);

        subjectId = getIntent().getStringExtra("scid");
        teachingCourseId = getIntent().getStringExtra("tcid");
        jgcId = getIntent().getStringExtra("JGCID");
        teacherName = getIntent().getStringExtra("teachname");
        isMyCourse = getIntent().getBooleanExtra("isMyCourse", false);

        LoadingDialogUtil.getInstance().show(this, getString(R.string.tips_list));

        nameView = (TextView) findViewById(R.id.tv_name);
        scrollView = (ScrollView) findViewById(R.id.sl_view);

        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        tabLayout = (LinearLayout) findViewById(R.id.lltab);

        onButton = (Button) findViewById(R.id.btn_on);
        doneButton = (Button) findViewById(R.id.btn_done);
        closeButton = (Button) findViewById(R.id.btn_close);
        // Array order is the page index: onButton is page 0 (chapters), doneButton page 1 (notes),
        // closeButton page 2 (questions), matching the order the fragments are added below.
        final TextView[] buttons = new TextView[]{onButton, doneButton, closeButton};

        onButton.setSelected(true);
        viewPager.setCurrentItem(0);

        logoView = (ImageView) findViewById(R.id.iv_logo);
        if (App.showLogo) {
            logoView.setVisibility(View.VISIBLE);
        } else {
            if (!("").equals("") && !("").equals("") && !("zongtong").equals("") && !("").equals("") && !("").equals("")) {
                logoView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.VISIBLE);
            }
        }

        nameView = (TextView) findViewById(R.id.tv_name);
        descView = (TextView) findViewById(R.id.tv_desc);
        // 默认显示最顶部
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        footView = (LinearLayout) findViewById(R.id.sv_foot);
        footView.bringToFront();

        // 进行适配
        titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        topLayout = (RelativeLayout) findViewById(R.id.rl_top);
        deviceView = findViewById(R.id.v_devive);
        videoLayout = (MyRelativeLayout) findViewById(R.id.mrl_video);
        // The static field takes the view of the most recently created instance.
        videoView = (MyVlcVideoView) findViewById(R.id.vlc_video);
        // The video view is given this activity, which implements FullScreenCallback and UiControl
        // and so receives ToFullScreen, onBack and realBack.
        videoView.onAttached(this);

        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The report is sent on its own thread and finish() is called right away, so
                // closing the screen does not wait for the server.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reportPlayPosition();
                    }
                }).start();
// 上传视音频播放学习记录
                finish();
            }
        });

        if (!getIntent().hasExtra("pos")) {
            playPosition = 0;
        } else {
            // The "pos" extra is in seconds and playPosition is in milliseconds, e.g. pos 90 gives
            // 90000.
            playPosition = getIntent().getIntExtra("pos", 0) * 1000;
        }

        onButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each of the three listeners marks the clicked button selected, clears the other
                // two and moves the pager to the clicked button's index.
                for (int i = 0; i < buttons.length; i++) {
                    if (v.equals(buttons[i])) {
                        v.setSelected(true);
                        viewPager.setCurrentItem(i);
                    } else {
                        buttons[i].setSelected(false);
                    }
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < buttons.length; i++) {
                    if (v.equals(buttons[i])) {
                        v.setSelected(true);
                        viewPager.setCurrentItem(i);
                    } else {
                        buttons[i].setSelected(false);
                    }
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < buttons.length; i++) {
                    if (v.equals(buttons[i])) {
                        v.setSelected(true);
                        viewPager.setCurrentItem(i);
                    } else {
                        buttons[i].setSelected(false);
                    }
                }
            }
        });

        lessonName = getIntent().getStringExtra("scname");
        videoUrl = getIntent().getStringExtra("videourl");
        lessonId = getIntent().getStringExtra("lessonid");

        /**更新课程头部**/
        nameView.setText(lessonName);
        descView.setText(getIntent().getStringExtra("desc"));

        // The chapter list receives the pager and the Intent's "number" (0 if absent), and
        // playNextLesson later asks it to play by index.
        lessonFragment = new ChapterFragment(jgcId, subjectId, teacherName, viewPager, getIntent().getIntExtra("number", 0), teachingCourseId, isMyCourse);
        noteFragment = new NoteFragment(viewPager);
        askFragment = new AskFragment(viewPager);

        fragments = new ArrayList<>();
        fragments.add(lessonFragment);
        fragments.add(noteFragment);
        fragments.add(askFragment);

        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // A limit equal to the page count (3) keeps every page alive, so switching tabs does not
        // rebuild the fragments.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab buttons in step when the page changes by swiping. The i == 0 test
                // below is met on every pass through the loop, so each page change also scrolls
                // the outer ScrollView to the top.
                viewPager.resetHeight(position);
                for (int i = 0; i < buttons.length; i++) {
                    if (i == 0) {
                        // 默认显示最顶部
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                    if (position == i) {
                        buttons[position].setSelected(true);
                    } else {
                        buttons[i].setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Gives the pager the height of page 0 before the user selects anything.
        viewPager.resetHeight(0);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LogUtil.debug("onStart: ");
        // PLAYER_PAUSE resumes the stored URL at playPosition, and every state except PLAYER_END
        // re-resolves the source. With the initial value -1, loadPlaybackSource runs.
        if (playState == PLAYER_PAUSE) {
            videoView.playVideo(videoUrl, playPosition);
        } else if (playState != PLAYER_END) {
            loadPlaybackSource();
        }
    }

    //切换播放课程
    public void playLesson(final String lid, final String lName, final String lUrl) {
        // Runs on a worker thread because reportPlayPosition and fetchPlayRecords return their
        // server responses directly. The UI work is posted back by playCurrentLesson.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportPlayPosition();//切换上一个lession时，上传播放的位置

                List<PlayRecord> records = fetchPlayRecords();//获取播放记录

                // With no records (including null when offline or on error), the requested lesson
                // plays from 0 using the caller's name and URL.
                if (records == null || records.isEmpty()) {
                    lessonId = lid;
                    lessonName = lName;
                    videoUrl = lUrl;

                    playPosition = 0;
                    playCurrentLesson();
                } else {
                    // A record whose lessonid matches lid supplies the name, URL and saved
                    // position (seconds, times 1000). If none matches, the last iteration falls
                    // back to the caller's values at position 0. For example, records [A] with lid
                    // B take the fallback at i = 0.
                    for (int i = 0; i < records.size(); i++) {
                        if (StringUtils.equals(records.get(i).lessonid, lid)) {
                            lessonId = lid;
                            lessonName = records.get(i).CnName;
                            videoUrl = records.get(i).VideoUrl;
                            playPosition = records.get(i).pos.intValue() * 1000;

                            playCurrentLesson();
                            break;
                        } else if (i == records.size() - 1) {
                            lessonId = lid;
                            lessonName = lName;
                            videoUrl = lUrl;

                            playPosition = 0;

                            playCurrentLesson();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Background work reads the local lesson store and files, and only onPostExecute touches the
     * player, on the UI thread.
     */
    protected void loadPlaybackSource() {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object result = null;
                try {
                    LogUtil.debug("");
                    Lesson.Old lesson = new LessonDao().loadLesson(lessonId);
                    // When the lesson is not stored locally, the URL from the Intent or playLesson
                    // is used if it is not blank. Otherwise an error String is returned.
                    if (lesson == null) {// 若不存在则播放服务器指定的视频
                        if (StringUtils.isNotBlank(videoUrl))
                            result = Uri.parse(videoUrl);
                        else {
                            Log.w("CourseDetailsAct", "doInBackground: 课程资源不存在[" + lessonId + "]!");
                            result = "课程资源不存在!";
                        }

                        return result;
                    }
                    // A stored lesson's priority URL is used both to find a downloaded copy and as
                    // the streaming fallback.
                    String playPath = lesson.getPriorityUrl();
                    File localUrl = DownloadFactory.getInstance().findLocalFile(new DownloadFactory.DownloadItemConfig(lessonId, lessonName, playPath));
                    // A downloaded file that still exists takes precedence over streaming.
                    if (localUrl != null && localUrl.exists()) {
                        LogUtil.debug("doInBackground: 本地播放地址=>" + localUrl);
                        result = Uri.parse(localUrl.getAbsolutePath());
                    } else {
                        if (StringUtils.isBlank(playPath)) {
                            Log.w("CourseDetailsAct", "doInBackground: 播放地址为空!" + playPath);
                            result = "课程播放地址为空!";
                        } else {
                            App app = (App) getApplicationContext();
                            // Offline with no local file, a String is returned, so nothing is
                            // played.
                            if (app != null && !app.isNetworkAvailable()) {
                                Log.w("CourseDetailsAct", "");
                                result = "";
                            } else {
                                result = Uri.parse(playPath);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("" + e, e);
                    // Failures become the exception message, which is a String and therefore never
                    // starts playback.
                    result = e.getMessage();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Only a Uri result starts playback at playPosition. String results are not shown
                // to the user.
                if (result instanceof Uri) {
                    playVideoUri(lessonName, playPosition, (Uri) result);
                }
            }
        }.execute();
    }

    protected void playVideoUri(final String title, final long startPosition, final Uri uri) {
        LogUtil.debug("" + videoView.getPlayTime());
        // A null uri leaves the player unchanged.
        if (uri != null) {
            videoView.playVideo(uri.toString(), startPosition);
        }
    }

    //上传播放位置
    private void reportPlayPosition() {
        // Sends the user id, current lesson id and the player's current play time to the
        // play-record API.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", App.getUid());
        params.put("lessonid", lessonId);
        params.put("pos", (new Long(videoView.getPlayTime()) == null ? 0 : videoView.getPlayTime()));
        LogUtil.info("" + videoView.getPlayTime());
        LogUtil.debug(params.toString());
        // The request returns its response directly rather than through a callback, which is why
        // every caller runs this method on a new Thread.
        JSONCallback<String> result = new APIUtils.RequestBuilder<String>(this, String.class).request(getResources(), R.string.api_rlay_url, params, this);

        if (result.getSuccess()) {
            LogUtil.debug("" + result.getMsg() + result.getData());
        } else {
            LogUtil.debug("" + result.getMsg() + result.getData());
        }
    }

    //获取播放记录
    private List<PlayRecord> fetchPlayRecords() {
        try {
            LogUtil.debug("异步线程下载数据...");
            App app = (App) App.getInstance().getApplicationContext();
            if (app == null || !app.isNetworkAvailable()) {
                LogUtil.debug("获取上下文失败或网络不可用!");
                return null;
            }
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", App.getUid());
            // Only one record is requested, so playLesson can restore a saved position only when
            // the lesson was the last one played.
            params.put("limit", 1);
            JSONCallback<PlayRecord[]> result = new APIUtils.RequestBuilder<PlayRecord[]>(null, PlayRecord[].class).request(getResources(), R.string.api_play_record_url, params, this);
            if (result.getSuccess()) {
                return Arrays.asList(result.getData());
            }
            LogUtil.debug("下载播放记录异常:" + result.getMsg());
        } catch (Exception e) {
            LogUtil.error("下载播放记录异常:" + e.getMessage(), e);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The position is reported in the background whether or not the video view consumes the
        // back press.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportPlayPosition();
            }
        }).start();

        // The video view gets the back press first, and the activity goes back only when the view
        // returns false.
        if (!videoView.onBackPressed(this)) {
            super.onBackPressed();
        }
    }

    private static final int PLAYER_PAUSE = 1;
    private static final int PLAYER_END = 2;

    //VideoView的调用
    @Override
    public void onBack() {
        LogUtil.debug("onBack: ");
        // Called by the video view through UiControl, and moves on to the next lesson so playback
        // continues.
        playNextLesson(); //连续播放
    }

    @Override
    public void realBack() {
        LogUtil.debug("realBack: ");
    }

    @Override
    public void ToFullScreen() {
        // Saves the position in milliseconds so that this screen and the extra below both start
        // from it.
        playPosition = videoView.getPlayTime();

        Intent intent = new Intent(this, FullScreenAct.class);
        intent.putExtra("scname", lessonName);
        intent.putExtra("lessonid", lessonId);
        intent.putExtra("videourl", videoUrl);
        // Converts milliseconds to whole seconds, e.g. 65432 ms gives 65, and onCreate multiplies
        // by 1000 again when it reads "pos".
        intent.putExtra("pos", (int) (playPosition / 1000));
        // Full-screen playback runs in FullScreenAct, started for a result with request code 100
        // and a custom transition.
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.next_enter_tran_default, R.anim.return_exit_tran_default);
    }

    // 有网络时在线播放，否则尝试播放本地文件
    private void playCurrentLesson() {
        // Called from playLesson's worker thread, so every view and player change is posted with
        // runOnUiThread. Online, videoUrl is streamed; offline, a downloaded file for the lesson
        // is tried; otherwise a toast is shown.
        App app = (App) getApplicationContext();
        if (app != null && app.isNetworkAvailable()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nameView.setText(lessonName);
                    descView.setText("");
                    videoView.playVideo(videoUrl, playPosition);
                }
            });
        } else {
            final LessonDao lessonDao = new LessonDao();

            // The downloaded file is located by lesson id, name and URL.
            final File localUrl = DownloadFactory.getInstance().findLocalFile(new DownloadFactory.DownloadItemConfig(lessonId, lessonName, videoUrl));
            if (localUrl != null && localUrl.exists()) {
                LogUtil.debug("doInBackground: 本地播放地址=>" + localUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nameView.setText(lessonName);
                        descView.setText("");
                        videoView.playVideo(localUrl.getAbsolutePath(), playPosition);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nameView.setText(lessonName);
                        descView.setText("");
                        ToastUtil.show(CourseDetailsAct.emptyText);
                    }
                });
            }
        }
    }

    public void playNextLesson() {
        LogUtil.debug("playNextLesson: ");
        // The position report runs on a worker thread. The UI thread then leaves full screen,
        // forces portrait and asks the chapter list to play the entry after its selected one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reportPlayPosition();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        int selectedIndex = lessonFragment.getSelectedIndex();
                        lessonFragment.playLesson(selectedIndex + 1);
                    }
                });
            }
        }).start();
    }

    //横竖屏切换
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The branch follows the orientation requested for this activity, not newConfig. Sensor
        // landscape hides all surrounding views and sizes the player to the whole screen, while
        // any other value restores them with a 200 dp tall player.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            deviceView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            footView.setVisibility(View.GONE);

            videoLayout.setSize(DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
            videoView.setVideoSize(DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
        } else {
            deviceView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            footView.setVisibility(View.VISIBLE);
            videoLayout.setSize(DensityUtil.getScreenWidth(this), DensityUtil.dip2px(this, 200));
            videoView.setVideoSize(DensityUtil.getScreenWidth(this), DensityUtil.dip2px(this, 200));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The layout listener is attached each time the activity resumes.
        rootView = findContentView();
        rootView.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onStop() {

        // Stops playback whenever the activity is no longer visible, and onStart starts it again.
        videoView.stopVideo(true);
        super.onStop();
    }

    /**
     * Returns the first child of the decor view's first child, which is the view that watches for
     * layout size changes.
     */
    private View findContentView() {
        decorView = (ViewGroup) getWindow().getDecorView();
        ViewGroup contentView = (ViewGroup) decorView.getChildAt(0);
        return contentView.getChildAt(0);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        LogUtil.debug("onLayoutChange: " + v.toString() + " ,top = " + top + " ,bottom =" + bottom + " | oldTop = " + oldTop + " , oldBottom = " + oldBottom);
        // Zero bottoms (before the first layout) are skipped. When the bottom shrinks by more than
        // scrollThreshold, page 0 scrolls to the top and pages 1 and 2 scroll to the bottom. For
        // example, oldBottom 1800 and bottom 1100 on page 2 scroll down.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > scrollThreshold)) {
            int index = viewPager.getCurrentItem();
            if (index == 0) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            } else if (index == 1) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            } else if (index == 2) {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > scrollThreshold)) {
            int index = viewPager.getCurrentItem();
            if (index == 0) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            } else if (index == 1) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            } else if (index == 2) {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }
    }
}
