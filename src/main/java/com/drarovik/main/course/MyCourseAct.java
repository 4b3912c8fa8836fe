/*
 * Shows the lessons of one course, picked by intent extras, in a list the user can switch between
 * a new set and an old set and, for the new set, between two teachers. Each onResume starts
 * LessonLoadTask, which fetches the lessons off the main thread, stores them through LessonDao,
 * and then refills the shared old, new, teacher and currentLessons lists that LessonAdapter and
 * the click handlers read by position. A play button on a row runs DownloadUrlTask to fetch a
 * video address and then opens DownloadAct through openDownloadWithPermission. That method starts
 * whatever pendingIntent holds, so every path assigns pendingIntent before calling it.
 */
package com.drarovik.main.course;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.activity.WebAct;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.data.LessonDao;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.question.ChapterHomeworkAct;
import com.drarovik.main.retrofit.result.Lesson;
import com.drarovik.main.utils.DownloadFactory;
import com.drarovik.main.utils.DurationFormatter;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.PreferenceHelper;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 我的课程
 */
public class MyCourseAct extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private ImageButton backButton;
    private TextView noDataView;
    private TextView freeExperienceButton;//免费试听
    private TextView myCourseButton;
    private TextView playRecordButton;
    private LinearLayout typeLayout;
    private LinearLayout teacherLayout;
    private TextView teacherNameOneView;
    private TextView teacherNameTwoView;

    /**
     * Intent started by openDownloadWithPermission, either at once or after storage permission is
     * granted; callers assign it just before calling that method.
     */
    private Intent pendingIntent;
    /**
     * Rows shown by the adapter, indexed by list position in every click handler; handlers refill
     * it in place with clear and addAll rather than reassigning it, so the adapter keeps reading
     * the same object.
     */
    private List<Lesson.Old> currentLessons = new ArrayList<Lesson.Old>();

    private TextView downloadButton;
    private TextView cancelButton;
    private TextView checkAllButton;
    private ImageView downloadIcon;
    private LinearLayout footerLayout;

    private final LessonAdapter lessonAdapter;
    private boolean editMode = false;
    private ListView courseList;
    private String classId = "";
    /**
     * Sent as JGCID to the lesson query when non-empty, and preferred over classId as the classId
     * parameter of the download address request.
     */
    private String alternateClassId = "";//课程识别ID
    private String tcid = "";
    private String className;
    private int newStatus;
    private boolean isNewStatus;
    private boolean courseEnabled;
    /**
     * These four lists are rebuilt only in applyLessons: oldLessons holds the server's old list,
     * newLessons holds either all newold lessons or, when they split across two teachers, only the
     * first teacher's group.
     */
    private List<Lesson.Old> oldLessons = new ArrayList<Lesson.Old>();
    private List<Lesson.Old> newLessons = new ArrayList<Lesson.Old>();
    private List<Lesson.Old> teacherOneLessons = new ArrayList<Lesson.Old>();
    private List<Lesson.Old> teacherTwoLessons = new ArrayList<Lesson.Old>();
    private String defaultTypeId = "1";
    private String defaultStatusId = "8";

    /**
     * The adapter is built here because its field is final; it reads currentLessons through this
     * enclosing instance.
     */
    public MyCourseAct() {
        LogUtil.debug("");
        lessonAdapter = new LessonAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug("");
        // Preference file whose "course" flag is read below, with a default that depends on
        // newStatus.
        final SharedPreferences pref = getSharedPreferences("newcourse", Context.MODE_PRIVATE);
        courseList = (ListView) findViewById(R.id.list_courses);

        downloadIcon = (ImageView) findViewById(R.id.iv_xiazai);
        // Hidden at start; only the cancel and download handlers make it visible again.
        downloadIcon.setVisibility(View.GONE);

        downloadButton = (TextView) findViewById(R.id.download);

        cancelButton = (TextView) findViewById(R.id.cancel);

        checkAllButton = (TextView) findViewById(R.id.check_all);

        footerLayout = (LinearLayout) findViewById(R.id.my_course_footer);

        backButton = (ImageButton) findViewById(R.id.backButton);

        freeExperienceButton = (TextView) findViewById(R.id.btn_free_experience);
        myCourseButton = (TextView) findViewById(R.id.btn_my_course);
        playRecordButton = (TextView) findViewById(R.id.btn_play_record);

        typeLayout = (LinearLayout) findViewById(R.id.ll_type);

        noDataView = (TextView) findViewById(R.id.nodata_view);

        teacherLayout = (LinearLayout) findViewById(R.id.ll_teacher);
        teacherNameOneView = (TextView) findViewById(R.id.tv_teacher_name1);
        teacherNameTwoView = (TextView) findViewById(R.id.tv_teacher_name2);

        freeExperienceButton.setOnClickListener(new ClickListener() {

            @Override
            protected void onViewClick(View view) {

            }
        });
        myCourseButton.setOnClickListener(new ClickListener() {

            @Override
            protected void onViewClick(View view) {
                // Opens DownloadAct with page_index 1 instead of passing any lessons.
                pendingIntent = new Intent(MyCourseAct.this, DownloadAct.class);
                pendingIntent.putExtra("page_index", 1);
                openDownloadWithPermission();
            }
        });
        playRecordButton.setOnClickListener(new ClickListener() {

            @Override
            protected void onViewClick(View view) {
                Intent playRecordIntent = new Intent(MyCourseAct.this, PlayRecordActivity.class);
                startActivity(playRecordIntent);
            }
        });
        // getStringExtra returns null for a missing key, so these fields can end up null despite
        // their "" defaults.
        Intent intent = getIntent();
        if (intent != null) {
            classId = intent.getStringExtra("class_id");
            className = intent.getStringExtra("class_name");
            newStatus = intent.getIntExtra("new_status", 0);
            alternateClassId = intent.getStringExtra("JGCID");
            tcid = intent.getStringExtra("tcid");
        }
        LogUtil.debug("输出newStatus:" + newStatus);
        // A newStatus of 1 records NewStatus in preferences and flips the default of the "course"
        // flag from false to true; a stored value takes precedence in both branches.
        if (newStatus == 1) {
            PreferenceHelper.putBoolean(this, "NewStatus", true);
            isNewStatus = true;
            courseEnabled = pref.getBoolean("course", true);
            LogUtil.debug("");
        } else {
            courseEnabled = pref.getBoolean("course", false);
        }
        if (courseList != null) {
            courseList.setAdapter(lessonAdapter);
        }

        // 处理返回按钮
        backButton.setOnClickListener(new ClickListener() {

            @Override
            protected void onViewClick(View view) {
                finish();
            }

        });

        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position maps straight into currentLessons because the adapter counts and
                // binds from the same list; the detail screen gets that position as "number" while
                // "pos" is always 0.
                Lesson.Old lesson = currentLessons.get(position);
                Intent intent = new Intent(App.getInstance(), CourseDetailsAct.class);
                intent.putExtra("scid", classId);
                intent.putExtra("JGCID", alternateClassId);
                intent.putExtra("tcid", tcid);
                intent.putExtra("scname", lesson.CnName);
                intent.putExtra("videourl", lesson.getVideoUrl());
                intent.putExtra("number", position);
                intent.putExtra("teachname", "");
                intent.putExtra("lessonid", lesson.LessonID);
                intent.putExtra("pos", 0);
                intent.putExtra("desc", "");
                intent.putExtra("isMyCourse", true);
                startActivity(intent);
            }
        });

        // 处理下载事件
        downloadIcon.setOnClickListener(new ClickListener() {

            @Override
            protected void onViewClick(View view) {
                // Enters selection mode by hiding footer, back button and icon and showing
                // download, check-all and cancel; the cancel and download handlers reverse exactly
                // these six views.
                lessonAdapter.setMode(LessonAdapter.LOCAL_MODE);
                downloadButton.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
                checkAllButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }

        });

        // 处理全选事件
        checkAllButton.setOnClickListener(new ClickListener() {

            @Override
            protected void onViewClick(View view) {
                // ALL_STATE makes bind tick the checkbox of every lesson whose flag is 0 or 2, and
                // the resulting onCheckedChanged sets flag 2; lessons marked 1 as already
                // downloaded are left unticked.
                lessonAdapter.setFilterState(LessonAdapter.ALL_STATE);
            }

        });

        // 处理取消事件
        cancelButton.setOnClickListener(new ClickListener() {

            @Override
            protected void onViewClick(View view) {
                // CANCLE matches neither LOCAL_MODE nor DOWNLOAD_MODE, so rows bound in this mode
                // skip the download-status block in bind.
                lessonAdapter.setMode(LessonAdapter.CANCLE);
                downloadButton.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                checkAllButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);
            }

        });

        // 处理下载事件
        downloadButton.setOnClickListener(new ClickListener() {

            @Override
            protected void onViewClick(View view) {
                lessonAdapter.setMode(LessonAdapter.DOWNLOAD_MODE);
                downloadButton.setVisibility(View.GONE);
                checkAllButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                downloadIcon.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                // Flag 2 marks lessons ticked for download; for flags [2, 1, 0] one lesson is
                // collected and DownloadAct opens, while for [1, 0, 0] nothing opens.
                List<Lesson.Old> downloadLesson = new ArrayList<Lesson.Old>();
                for (int i = 0; i < currentLessons.size(); i++) {
                    if (currentLessons.get(i).getChecked() == 2) {
                        downloadLesson.add(currentLessons.get(i));
                    }
                }
                if (downloadLesson.size() != 0) {
                    pendingIntent = new Intent(MyCourseAct.this, DownloadAct.class);
                    // The whole current list, flags included, goes into the extra; the
                    // Serializable cast holds because currentLessons is an ArrayList.
                    pendingIntent.putExtra("ycl_modify", (Serializable) currentLessons);
                    openDownloadWithPermission();
                }
            }
        });

        /**
         * 新版
         */
        findViewById(R.id.tv_news).setOnClickListener(new ClickListener() {

            @Override
            protected void onViewClick(View v) {
                // Teacher tabs appear only when the newold lessons split into two non-empty
                // groups; highlighting teacher one matches newLessons, which then holds only that
                // teacher's lessons.
                if (teacherOneLessons != null && teacherOneLessons.size() > 0 && teacherTwoLessons != null && teacherTwoLessons.size() > 0) {
                    teacherLayout.setVisibility(View.VISIBLE);
                    teacherNameOneView.setBackgroundResource(R.drawable.adw_b);
                    teacherNameTwoView.setBackgroundResource(R.drawable.adw);
                } else {
                    teacherLayout.setVisibility(View.GONE);
                }
                findViewById(R.id.tv_news).setBackgroundResource(R.drawable.adw_b);
                findViewById(R.id.tv_olds).setBackgroundResource(R.drawable.adw);
                currentLessons.clear();
                currentLessons.addAll(newLessons);
                noDataView.setVisibility(currentLessons.size() > 0 ? View.GONE : View.VISIBLE);
                lessonAdapter.notifyDataSetChanged();

            }
        });
        /**
         * 旧版
         */
        findViewById(R.id.tv_olds).setOnClickListener(new ClickListener() {

            @Override
            protected void onViewClick(View v) {

                // Teacher tabs are hidden here because the old lessons are never split by teacher.
                teacherLayout.setVisibility(View.GONE);
                findViewById(R.id.tv_olds).setBackgroundResource(R.drawable.adw_b);
                findViewById(R.id.tv_news).setBackgroundResource(R.drawable.adw);
                currentLessons.clear();
                currentLessons.addAll(oldLessons);
                noDataView.setVisibility(currentLessons.size() > 0 ? View.GONE : View.VISIBLE);
                lessonAdapter.notifyDataSetChanged();
            }
        });
        teacherNameOneView.setOnClickListener(new ClickListener() {
            @Override
            protected void onViewClick(View view) {
                teacherNameOneView.setBackgroundResource(R.drawable.adw_b);
                teacherNameTwoView.setBackgroundResource(R.drawable.adw);
                // Swaps the shown rows to teacher one's group and toggles the empty view to match.
                currentLessons.clear();
                currentLessons.addAll(teacherOneLessons);
                noDataView.setVisibility(currentLessons.size() > 0 ? View.GONE : View.VISIBLE);
                lessonAdapter.notifyDataSetChanged();
            }
        });
        teacherNameTwoView.setOnClickListener(new ClickListener() {
            @Override
            protected void onViewClick(View view) {
                teacherNameTwoView.setBackgroundResource(R.drawable.adw_b);
                teacherNameOneView.setBackgroundResource(R.drawable.adw);
                // Same as the teacher one tab, using the second group.
                currentLessons.clear();
                currentLessons.addAll(teacherTwoLessons);
                noDataView.setVisibility(currentLessons.size() > 0 ? View.GONE : View.VISIBLE);
                lessonAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from another screen reloads the list; the loading
        // dialog shown here is dismissed only in applyLessons.
        super.onResume();
        // 启动异步线程查询列表数据
        LoadingDialogUtil.getInstance().show(this, "");
        new LessonLoadTask().execute();
    }

    @Override
    protected int getContentView() {
        // Layout holding the views looked up by ID in onCreate.
        return R.layout.activity_my_course;
    }

    /**
     * 异步加载课程数据类：网络可用时从服务器查询数据并保存到本地数据库，完成后更新界面
     */
    private class LessonLoadTask extends AsyncTask<String, Integer, Lesson> {
        // 下载异常描述信息
        private String errorMessage = "";

        @Override
        protected Lesson doInBackground(String... params) {
            // 异步下载数据
            return loadLessons(params);
        }

        @Override
        protected void onPostExecute(Lesson data) {
            // onPostExecute runs on the main thread, which is where applyLessons updates views and
            // the shared lists.
            applyLessons(data);
        }

        /**
         * 异步线程下载数据
         *
         * @param params 参数列表
         */
        protected Lesson loadLessons(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                // 判定上下文和网络状
                App application = (App) App.getInstance().getApplicationContext();
                // Without network the task returns null and sets no message, so applyLessons
                // clears all lists and shows the empty view without a toast.
                if (application == null || !application.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return null;
                }
                LessonDao dao = new LessonDao();
                Map<String, Object> variables = new HashMap<String, Object>();
                variables.put("scid", classId);//scid:课程ID
                variables.put("uid", App.getUid());//uid:用户ID

                if (!StringUtils2.isEmpty(alternateClassId)) {
                    variables.put("JGCID", alternateClassId);//课程识别ID
                }

                // The request runs synchronously on this background thread; the callback carries a
                // success flag, the data parsed as Lesson and a message.
                JSONCallback result = new APIUtils.RequestBuilder<Lesson>(null, Lesson.class)
                        .request(getResources(), R.string.api_audition_scid_url, variables, MyCourseAct.this);
                if (result.getSuccess()) {
                    // Stored rows for this class are replaced: deleted first, then the newold
                    // lessons saved if there are any, otherwise the old ones, the same preference
                    // applyLessons uses for display.
                    dao.deleteByClassId(classId);
                    Lesson lesson = (Lesson) result.getData();
                    if (lesson.newold != null && lesson.newold.size() > 0) {
                        dao.saveLessons(classId, lesson.newold);
                    } else {
                        dao.saveLessons(classId, lesson.old);
                    }
                    return (Lesson) result.getData();
                } else {
                    // Kept so applyLessons can show it as a toast on the main thread.
                    this.errorMessage = result.getMsg();
                    LogUtil.debug("下载网络异常:" + result.getMsg());
                }

            } catch (Exception e) {
                // Any exception is logged and the task falls through to null, which leaves the
                // list empty.
                LogUtil.error("" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 异步下载完成后在前台线程更新界面
         *
         * @param data 试听课程列表
         */
        protected void applyLessons(Lesson data) {
            LogUtil.debug("前台数据处理...");
            // 关闭加载提示框
            LoadingDialogUtil.getInstance().dismiss();
            LogUtil.debug("前台主线程更新数据...");
            if (StringUtils.isNotBlank(this.errorMessage)) {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
            // All five lists start empty on each load, so a null result leaves the screen showing
            // the no-data view.
            currentLessons.clear();
            newLessons.clear();
            oldLessons.clear();
            teacherOneLessons.clear();
            teacherTwoLessons.clear();
            // 课程列表
            if (data != null) {
                if (data.newold != null && data.newold.size() > 0) {
                    for (int i = 0; i < data.newold.size(); i++) {
                        // A lesson joins teacher one when the first lesson's teacher name contains
                        // its teacher name; with a first name of "AB", lessons named "AB" or "A"
                        // go to group one and "C" to group two, and the first lesson always lands
                        // in group one.
                        if (data.newold.get(0).getTeacherName().contains(data.newold.get(i).getTeacherName())) {
                            teacherOneLessons.add(data.newold.get(i));
                        } else {
                            teacherTwoLessons.add(data.newold.get(i));
                        }
                    }
                    if (teacherOneLessons != null && teacherOneLessons.size() > 0 && teacherTwoLessons != null && teacherTwoLessons.size() > 0) {

                        teacherLayout.setVisibility(View.VISIBLE);
                        teacherNameOneView.setText("" + teacherOneLessons.get(0).getTeacherName());
                        teacherNameTwoView.setText("" + teacherTwoLessons.get(0).getTeacherName());
                        // With two teachers only group one fills newLessons, matching the
                        // highlighted first teacher tab.
                        newLessons.addAll(teacherOneLessons);
                    } else {
                        teacherLayout.setVisibility(View.GONE);
                        newLessons.addAll(data.newold);
                    }
                    // Old lessons are kept for the old tab even when new ones exist.
                    if (data.old != null && data.old.size() > 0) {
                        oldLessons.addAll(data.old);
                    }

                    // The new/old switch is shown only when newold has lessons, and the new set is
                    // displayed first.
                    typeLayout.setVisibility(View.VISIBLE);
                    currentLessons.addAll(newLessons);
                } else if (data.old != null && data.old.size() > 0) {
                    typeLayout.setVisibility(View.GONE);
                    oldLessons.addAll(data.old);
                    currentLessons.addAll(oldLessons);
                }
            }
            noDataView.setVisibility(currentLessons.size() > 0 ? View.GONE : View.VISIBLE);
            lessonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 试听课程列表适配器类
     */
    private class LessonAdapter extends BaseAdapter {
        /**
         * Mode values passed to setMode by the header buttons and forwarded to bind on every row.
         */
        public static final int LOCAL_MODE = 1;

        public static final int LOCAL_STATE = 0;
        public static final int ALL_STATE = 1;

        /**
         * Reassigned on each getView call; the listeners set in that call reach their views
         * through it right away.
         */
        public LessonViewHolder holder;
        private int mode = LOCAL_MODE;
        private int filterState = LOCAL_STATE;

        public static final int DOWNLOAD_MODE = 2;

        public static final int CANCLE = 4;

        private void setMode(int mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }

        private void setFilterState(int filterState) {
            this.filterState = filterState;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Row count follows currentLessons, so any refill must be followed by
            // notifyDataSetChanged.
            return currentLessons == null ? 0 : currentLessons.size();
        }

        @Override
        public Object getItem(int position) {
            return (currentLessons == null || currentLessons.size() < position) ? null : currentLessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, consistent with the position indexing in the click
            // handlers.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LogUtil.debug("" + position);
            // New rows inflate the item layout and store their holder as the tag; recycled rows
            // reuse it and keep whatever view state the previous bind left.
            if (convertView == null) {
                LogUtil.debug("" + position);
                convertView = LayoutInflater.from(MyCourseAct.this).inflate(R.layout.activity_my_course_lesson_item, parent, false);
                holder = new LessonViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                LogUtil.debug("" + position);
                holder = (LessonViewHolder) convertView.getTag();
            }
            // Mode and filterState are passed on every bind, so setMode and setFilterState take
            // effect through the notifyDataSetChanged they call.
            holder.bind((Lesson.Old) getItem(position), position, mode, filterState);

            // 设置播放点击处理事件
            holder.playButton.setOnClickListener(new ClickListener() {

                @Override
                protected void onViewClick(View view) {
                    // 下载视频Url
                    selectedIndex = position;
                    // selectedIndex records the row for handleDownloadUrl, and the task gets that
                    // row's lesson id as its only parameter.
                    new DownloadUrlTask().execute(currentLessons.get(position).getLessonID());
                }

            });

            if ("dindian".equals("")) {
                // 设置课件点击处理事件
                holder.kjButton.setOnClickListener(new ClickListener() {

                    @Override
                    protected void onViewClick(View view) {
                        if (!TextUtils.isEmpty(currentLessons.get(position).getPPTcontent())) {
                            selectedIndex = position;
                            Intent intent = new Intent(MyCourseAct.this, WebAct.class);
                            intent.putExtra("url", currentLessons.get(position).getPPTcontent());
                            startActivity(intent);
                        }


                    }

                });

                // 设置题库点击处理事件
                holder.tkButton.setOnClickListener(new ClickListener() {
                    @Override
                    protected void onViewClick(View view) {
                        if (!TextUtils.isEmpty(currentLessons.get(position).getTiku_subject())) {
                            selectedIndex = position;
                            Intent intent = new Intent(MyCourseAct.this, ChapterHomeworkAct.class);
                            intent.putExtra("id", currentLessons.get(position).getTiku_subject());
                            intent.putExtra("type", "1");
                            intent.putExtra("typeTopic", "3");
                            intent.putExtra("dindian", true);
                            startActivity(intent);
                        }
                    }
                });
            }

            return convertView;
        }

    }

    /**
     * Row index shared between the play click and DownloadUrlTask; handleDownloadUrl reads it when
     * the task finishes, not when the click happened.
     */
    private int selectedIndex;

    private class DownloadUrlTask extends AsyncTask<String, Integer, String> {
        // 下载异常描述信息
        private String errorMessage = "";

        @Override
        protected String doInBackground(String... params) {
            // 异步下载数据
            return requestDownloadUrl(params);
        }

        @Override
        protected void onPostExecute(String data) {
            handleDownloadUrl(data);
        }

        /**
         * 请求下载视频路径
         *
         * @param params 参数列表
         */
        protected String requestDownloadUrl(String... params) {
            try {
                LogUtil.debug("");
                // 判定上下文和网络状
                App application = (App) App.getInstance().getApplicationContext();
                if (application == null || !application.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return null;
                }
                Map<String, Object> variables = new HashMap<String, Object>();
                //classId:课程ID
                if (StringUtils2.isEmpty(alternateClassId)) {
                    variables.put("classId", classId);
                } else {
                    variables.put("classId", alternateClassId);
                }
                variables.put("userName", App.getUserName());//userName:用户名
                variables.put("lessonid", params[0]); // 课时ID
                // The raw response is returned only when its status is "success"; any other
                // status, a parse failure or missing network yields null, and then nothing happens
                // on the main thread.
                String result = APIUtils.request(getResources(), R.string.api_auth_download_url, variables);
                JSONObject obj = new JSONObject(result);
                if ("success".equals(obj.getString("status"))) {
                    return result;
                }
            } catch (Exception e) {
                LogUtil.error("获取下载路径异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 获取下载路径后在前台处理
         */
        protected void handleDownloadUrl(String data) {
            LogUtil.debug("前台数据处理...");
            if (StringUtils.isNotBlank(this.errorMessage)) {
                ToastUtil.show("" + errorMessage);
            }
            try {
                if (data != null) {
                    // The response must supply classid, title and url; a missing key throws
                    // JSONException, caught below, so no screen opens.
                    JSONObject object = new JSONObject(data);

                    DownloadFactory df = DownloadFactory.getInstance();
                    DownloadFactory.DownloadItemConfig config = new DownloadFactory.DownloadItemConfig(object.getString("classid"), object.getString("title"), object.getString("url"));
                    // Download status is checked for this config; an already downloaded lesson
                    // only shows a toast.
                    if (!df.isDownloaded(config)) {
                        // The selected lesson is marked 2 and its url, name and id are overwritten
                        // with the server's values before it alone is passed to DownloadAct.
                        currentLessons.get(selectedIndex).setChecked(2);
                        Lesson.Old lesson = currentLessons.get(selectedIndex);
                        lesson.setVideoUrl(object.getString("url"));
                        lesson.setCnName(object.getString("title"));
                        lesson.setLessonID(object.getString("classid"));

                        if (lesson != null) {
                            pendingIntent = new Intent(MyCourseAct.this, DownloadAct.class);
                            pendingIntent.putExtra("ycl_modify", lesson);
                            openDownloadWithPermission();
                        }
                    } else {
                        ToastUtil.show("");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches one row's views plus the lesson and position last bound, so the checkbox listener
     * knows which entry of currentLessons to update.
     */
    private class LessonViewHolder implements CompoundButton.OnCheckedChangeListener {
        private TextView lessonNameView;
        private CheckBox downloadCheckBox;

        private TextView durationView;
        private TextView studyStateView;
        private ImageView playButton;
        private TextView tkButton;
        private TextView kjButton;

        private Lesson.Old lesson;
        private int position;

        public LessonViewHolder(View view) {
            LogUtil.debug("");
            lessonNameView = (TextView) view.findViewById(R.id.txt_lesson);
            downloadCheckBox = (CheckBox) view.findViewById(R.id.download);
            durationView = (TextView) view.findViewById(R.id.duration);
            studyStateView = (TextView) view.findViewById(R.id.study_state);
            playButton = (ImageView) view.findViewById(R.id.play);

            tkButton = (TextView) view.findViewById(R.id.tv_tk);
            kjButton = (TextView) view.findViewById(R.id.tv_kj);

            //  绑定CheckBox
            downloadCheckBox.setOnCheckedChangeListener(this);
            if ("dindian".equals("")) {
                tkButton.setVisibility(View.VISIBLE);
                kjButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 将试听课程数据加载到项视图
         *
         * @param lesson 课程实体
         */
        public void bind(Lesson.Old lesson, int position, int mode, int filterState) {
            LogUtil.debug("加载数据...是吗" + mode);
            if (lesson != null) {
                this.lesson = lesson;
                // Position is stored before the checkbox can be ticked below, so the listener
                // updates this row's lesson.
                this.position = position;
                lessonNameView.setText(this.lesson.getCnName());
                // TimeLen is parsed as a long; a non-numeric or null value throws out of getView.
                long timeLen = Long.parseLong(this.lesson.TimeLen);
                durationView.setText("" + DurationFormatter.format(timeLen));

                // With filterState 1 a lesson flagged 0 or 2 is ticked, which fires
                // onCheckedChanged and sets flag 2.
                if (filterState == 1 && (this.lesson.getChecked() == 0 || this.lesson.getChecked() == 2)) {
                    downloadCheckBox.setChecked(true);
                }
                // The checkbox is set GONE here, and each branch below also sets it GONE.
                downloadCheckBox.setVisibility(View.GONE);
                // Only LOCAL_MODE checks download status: downloaded lessons get flag 1 and green
                // state text, others white5 text.
                if (mode == LessonAdapter.LOCAL_MODE) {
                    if (StringUtils.isNotBlank(this.lesson.getLessonID())) {
                        DownloadFactory df = DownloadFactory.getInstance();
                        DownloadFactory.DownloadItemConfig config = new DownloadFactory.DownloadItemConfig(this.lesson.getLessonID(), this.lesson.getCnName(), this.lesson.getPriorityUrl());
                        if (df.isDownloaded(config)) {
                            // Flag 1 is written back into currentLessons, so the download button's
                            // filter for flag 2 leaves these lessons out.
                            currentLessons.get(position).setChecked(1);
                            studyStateView.setText("");
                            studyStateView.setTextColor(getResources().getColor(R.color.green));
                            downloadCheckBox.setVisibility(View.GONE);
                        } else {
                            studyStateView.setText("");
                            downloadCheckBox.setVisibility(View.GONE);
                            studyStateView.setTextColor(getResources().getColor(R.color.white5));
                        }
                    } else {
                        downloadCheckBox.setVisibility(View.GONE);
                    }
                }

                // Buttons without content become INVISIBLE, keeping their space; bind never shows
                // them again, so a recycled row keeps them hidden.
                if (TextUtils.isEmpty(this.lesson.getPPTcontent())) {
                    kjButton.setVisibility(View.INVISIBLE);
                    kjButton.setEnabled(false);
                }
                if (TextUtils.isEmpty(this.lesson.getTiku_subject())) {
                    tkButton.setVisibility(View.INVISIBLE);
                    tkButton.setEnabled(false);
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Ticking stores 2 and unticking stores 0, overwriting a flag of 1 as well.
            if (isChecked) {

                currentLessons.get(position).setChecked(2);

            } else {

                currentLessons.get(position).setChecked(0);
            }
            Log.e("tag", "" + currentLessons.get(position).getChecked());

        }

    }

    /**
     * The annotation makes EasyPermissions call this method again once request 10001 is granted,
     * which then starts the pendingIntent set before the request.
     */
    @AfterPermissionGranted(10001)
    private void openDownloadWithPermission() {
        // Storage write permission is needed before any DownloadAct launch from this screen.
        String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(this, perms)) {
            startActivity(pendingIntent);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                    10001, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 将结果转发到EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        LogUtil.debug("onPermissionsGranted");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LogUtil.debug("onPermissionsDenied:" + requestCode + ":" + perms.size());
        // When the user has blocked the prompt for good, only the system settings screen can grant
        // it, so that dialog is offered instead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
