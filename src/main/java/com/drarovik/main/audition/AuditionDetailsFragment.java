/*
 * Shows one audition course (picture, name, price, lesson count) with its lesson list, both
 * fetched from a server in AsyncTasks. When details.type is "2" the lesson list loads at once for
 * details.SCID. For any other type, TypeLoadTask first loads the types with their subjects, picks
 * the first subject and opens a bottom chooser dialog. Choices are posted as an AuditionTypeState
 * on EventBus and received by this fragment's own auditionEvent, which relabels the subject and
 * starts ScidLoadTask. The fields scid, typeIndex, subIndex and subName hold the current choice
 * and are shared by the dialogs, the event handler and the tasks. Tapping a lesson whose FreeTF is
 * "1" opens CourseDetailsAct.
 */
package com.drarovik.main.audition;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.main.adapter.AuditionAdapter;
import com.drarovik.main.adapter.AuditionSubAdapter;
import com.drarovik.main.adapter.AuditionTypeAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.course.CourseDetailsAct;
import com.drarovik.main.dialog.AuditionDialog;
import com.drarovik.main.event.AuditionTypeState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.AuditionDetailsResult;
import com.drarovik.main.retrofit.result.AuditionScidResult;
import com.drarovik.main.retrofit.result.AuditionTypeResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.NonScrollGridView;
import com.drarovik.main.view.NonScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ValidFragment is suppressed because of the constructor that takes details; the arguments bundle
 * is what lets a recreated instance get them back.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class AuditionDetailsFragment extends Fragment {
    private ImageView moreIcon;
    private ImageView picView;
    private TextView nameView;
    private TextView priceView;
    private TextView classNumView;
    private TextView subNameView;
    private TextView emptyView;
    private NonScrollListView listView;
    private LinearLayout moreLayout;
    private AuditionTypeAdapter typeAdapter;
    private AuditionSubAdapter subAdapter;
    private AuditionAdapter lessonAdapter;
    // Starts as an empty result so onCreateView has an object to read when no arguments were set.
    private AuditionDetailsResult details = new AuditionDetailsResult();
    private List<AuditionTypeResult> types = new ArrayList<>();
    // Working copy of the subjects for the type shown in the dialog; it is cleared and refilled
    // whenever the shown type changes.
    private List<AuditionTypeResult.Sub> subs = new ArrayList<>();
    // Name of the current subject. Tapping a subject in the dialog writes it at once, and onSelect
    // checks it for emptiness.
    private String subName = "";
    private String jgcid = "";
    // Positions in types and in the chosen type's sub list; -1 means nothing chosen yet, and
    // showTypes sets both to 0.
    private int typeIndex = -1;
    private int subIndex = -1;
    // Rows shown by lessonAdapter, replaced by each showScids call.
    private List<AuditionScidResult.Old> scids = new ArrayList<>();
    // Sent as scid in the lesson request. It starts from details.SCID and takes the SCID of each
    // confirmed subject.
    private String scid = "";
    // Set once from details; sent as tcid in the lesson request and as taocanid in the type
    // request.
    private String tcid = "";

    // The framework uses this no-arg constructor when it recreates the fragment; details then come
    // back from the arguments in onCreateView.
    public AuditionDetailsFragment() {
    }

    // Keeps details both in the field and as a serializable argument, so a recreated fragment can
    // read the same object back.
    public AuditionDetailsFragment(AuditionDetailsResult details) {
        this.details = details;
        Bundle args = new Bundle();
        args.putSerializable("details", details);
        setArguments(args);
    }

    // Runs on the main thread, so view updates are allowed here. States come from a dialog's
    // onSelect and from showTypes, and one with success false is ignored. Each accepted state
    // relabels the subject, shows the loading dialog and starts a new ScidLoadTask that reads the
    // scid set here.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void auditionEvent(AuditionTypeState state) {
        if (state.success) {
            subName = state.message;
            typeIndex = state.selectedId;
            subIndex = state.selectedIndex;
            scid = state.selectedName;
            subNameView.setText(subName);
            LoadingDialogUtil.getInstance().show(getActivity(), getString(R.string.tips_list));
            new ScidLoadTask().execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments override the field, so a fragment rebuilt by the framework sees the same
        // details as one built with the constructor.
        if (getArguments() != null) {
            details = (AuditionDetailsResult) getArguments().getSerializable("details");
        }
        // The guard avoids a second registration if the view is created again for the same
        // instance. Because onDestroyView unregisters, events arrive only while subNameView
        // exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        View view = inflater.inflate(R.layout.layout_audition, container, false);
        moreIcon = (ImageView) view.findViewById(R.id.iv_more);
        picView = (ImageView) view.findViewById(R.id.iv_pic);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        priceView = (TextView) view.findViewById(R.id.tv_price);
        classNumView = (TextView) view.findViewById(R.id.tv_class_num);
        moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
        listView = (NonScrollListView) view.findViewById(R.id.listView);
        subNameView = (TextView) view.findViewById(R.id.tv_sub_name);
        emptyView = (TextView) view.findViewById(R.id.tv_show);
        // Shown before either task starts; showScids or showTypes dismisses it.
        LoadingDialogUtil.getInstance().show(getActivity(), getString(R.string.tips_list));
        scid = details.SCID;
        tcid = details.TCID;
        jgcid = details.JGCID;
        // For type "2" the lessons load straight from details.SCID, and tapping the choose row
        // only shows a toast. Any other type waits for TypeLoadTask, whose result picks the first
        // subject and starts the lesson load through the event.
        if ("2".equals(details.type)) {
            // This can be undone below, where classNumView is shown whenever details.ClassNum is
            // non-empty.
            classNumView.setVisibility(View.GONE);
            if (!"".equals(details.SCName)) {
                subNameView.setText(details.SCName);
            } else {
                subNameView.setText("");
            }
            new ScidLoadTask().execute();
        } else {
            moreIcon.setVisibility(View.VISIBLE);
            subNameView.setText("未选择");
            new TypeLoadTask().execute();
        }

        // The adapter is built once with scids. Later loads change that list's contents and call
        // notifyDataSetChanged instead of building a new adapter.
        lessonAdapter = new AuditionAdapter(getActivity(), scids, details.TeachName);
        listView.setAdapter(lessonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only lessons whose FreeTF is "1" open; taps on others do nothing. The row's
                // video URL and lesson id are sent with its position as "number", and scid is the
                // current field value, which can differ from details.SCID after a selection.
                AuditionScidResult.Old old = scids.get(position);
                if ("1".equals(old.FreeTF)) {
                    Intent intent = new Intent(getActivity(), CourseDetailsAct.class);
                    intent.putExtra("scid", scid);
                    intent.putExtra("JGCID", jgcid);
                    intent.putExtra("tcid", tcid);
                    intent.putExtra("teachname", details.TeachName);
                    intent.putExtra("desc", details.Desc);
                    intent.putExtra("scname", details.SCName);
                    intent.putExtra("videourl", old.getVideoUrl());
                    intent.putExtra("number", position);
                    intent.putExtra("lessonid", old.LessonID);
                    intent.putExtra("pos", 0);
                    startActivity(intent);
                }
            }
        });

        // When type is not "2", this opens the same chooser that showTypes opens after loading,
        // and both read and write the same selection fields.
        moreLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if ("2".equals(details.type)) {
                    ToastUtil.show("套餐才可选择！");
                } else if (types.size() > 0) {
                    AuditionDialog dialog = new AuditionDialog(getActivity());
                    dialog.show();
                    // These are one-element arrays so the anonymous listeners can change them.
                    // They hold the choice made in the dialog, starting from the current type, and
                    // it is only applied to the fields when onSelect runs. An empty SCID means no
                    // subject has been picked in this dialog.
                    final int selPos[] = {-1};
                    final int typePos[] = {typeIndex};
                    final String selScid[] = {""};
                    NonScrollGridView gridView_type = (NonScrollGridView) dialog.findViewById(R.id.gv_banji_type);
                    gridView_type.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    typeAdapter = new AuditionTypeAdapter(getActivity(), types);
                    gridView_type.setAdapter(typeAdapter);

                    NonScrollGridView gridView_sub = (NonScrollGridView) dialog.findViewById(R.id.gv_sub);
                    gridView_sub.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    if (subs.size() > 0) {
                        subs.clear();
                    }
                    // The subject grid is filled from the current type, or from the first type
                    // when none is chosen yet. Until the types are loaded the row opens nothing.
                    if (typeIndex >= 0) {
                        // types.get(typeIndex) relies on typeIndex being below types.size(); it is
                        // only ever set from positions in this list or to 0 by showTypes.
                        subs.addAll(types.get(typeIndex).sub);
                    } else {
                        subs.addAll(types.get(0).sub);
                    }
                    subAdapter = new AuditionSubAdapter(getActivity(), subs);
                    gridView_sub.setAdapter(subAdapter);
                    // Restores the highlight from the last confirmed subject and seeds selPos with
                    // it, so confirming without a tap compares equal and posts nothing.
                    if (subIndex >= 0) {
                        subAdapter.setSelectedPosition(subIndex);
                        selPos[0] = subIndex;
                    }
                    gridView_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // SCID and position wait in the arrays until onSelect, but subName is
                            // written as soon as a subject is tapped.
                            AuditionTypeResult.Sub auditionSub = subs.get(position);
                            subAdapter.setSelectedPosition(position);
                            subName = auditionSub.SubName;
                            selScid[0] = auditionSub.SCID;
                            selPos[0] = position;
                        }
                    });
                    if (typeIndex >= 0) {
                        typeAdapter.setSelectedPosition(typeIndex);
                    }
                    gridView_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Replaces the subject grid's rows with this type's subjects and
                            // records the type in typePos; selPos and selScid are not reset here.
                            AuditionTypeResult auditionTypeResult = types.get(position);
                            typeAdapter.setSelectedPosition(position);
                            if (subs.size() > 0) {
                                subs.clear();
                            }
                            subs.addAll(auditionTypeResult.sub);
                            subAdapter.setItems(subs);
                            subAdapter.notifyDataSetChanged();
                            typePos[0] = position;
                        }
                    });
                    // The dialog sits at the bottom and spans the display width. Since it is not
                    // cancelable, the back key does not close it; only the select and cancel
                    // callbacks dismiss it.
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    Display display = dialogWindow.getWindowManager().getDefaultDisplay();
                    lp.width = display.getWidth();
                    dialogWindow.setAttributes(lp);
                    dialog.setCancelable(false);
                    dialog.setListener(new AuditionDialog.AuditionListener() {
                        @Override
                        public void onSelect() {
                            if (!"".equals(subName)) {
                                // A state is posted only when a subject was picked in this
                                // dialog and its type or position differs from the current one.
                                // Re-confirming just closes the dialog without reloading. The
                                // fields are set before posting, so the event handler sees the
                                // same values.
                                if (!"".equals(selScid[0]) && (selPos[0] != subIndex || typePos[0] != typeIndex)) {
                                    subIndex = selPos[0];
                                    typeIndex = typePos[0];
                                    scid = selScid[0];
                                    AuditionTypeState auditionTypeState = new AuditionTypeState();
                                    auditionTypeState.success = true;
                                    auditionTypeState.message = subName;
                                    auditionTypeState.selectedIndex = selPos[0];
                                    auditionTypeState.selectedId = typePos[0];
                                    auditionTypeState.selectedName = selScid[0];
                                    EventBus.getDefault().post(auditionTypeState);
                                }
                                dialog.dismiss();
                            } else {
                                ToastUtil.show("请选择课程！");
                            }
                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        // Glide caches every variant on disk and shows the placeholder until the picture arrives.
        Glide.with(getActivity()).load(details.PicPath).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.holder_pic_shop_deta).into(picView);
        nameView.setText(details.SCName);
        priceView.setText("￥ " + details.Price);
        // This decides the final visibility for every type. For example, a ClassNum of "12" shows
        // the lesson-count row with 12 even when type "2" hid it above.
        if (!StringUtils2.isEmpty(details.ClassNum)) {
            classNumView.setVisibility(View.VISIBLE);
            classNumView.setText("课时: " + details.ClassNum);
        } else {
            classNumView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so events posted after the view is gone are
        // no longer delivered to this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // Loads the lesson list. execute() is called with no params, and the request reads the scid,
    // tcid and details fields as they are when doInBackground runs.
    private class ScidLoadTask extends AsyncTask<String, Integer, AuditionScidResult> {
        /**
         * Set only when the server reports failure; showScids then shows it as a toast.
         */
        private String errorMsg = "";

        @Override
        protected AuditionScidResult doInBackground(String... params) {
            return loadScids(params);
        }

        @Override
        protected void onPostExecute(AuditionScidResult result) {
            showScids(result);
        }

        /**
         * 执行异步线程下载数据
         *
         * @param params 参数。
         */
        protected AuditionScidResult loadScids(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                // With no network it returns null without a request, and errorMsg stays empty, so
                // showScids shows the empty label without a toast.
                App context = (App) (getActivity().getApplicationContext());
                if (context == null || !context.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return null;
                }
                // uid and scid always go in. JGCID and tcid are added only when non-empty, so an
                // empty tcid leaves that key out entirely.
                Map<String, Object> parameter = new HashMap<>();
                parameter.put("uid", App.getUid());
                parameter.put("scid", scid);
                if (!StringUtils2.isEmpty(details.JGCID)) {
                    parameter.put("JGCID", details.JGCID);
                }
                if (!StringUtils2.isEmpty(tcid)) {
                    parameter.put("tcid", tcid);
                }
                LogUtil.debug("doInBackground: 套餐id" + tcid + "用户id" + App.getUid());
                // The callback's success flag decides between returning the parsed data and
                // recording the server's message.
                JSONCallback callback = new APIUtils.RequestBuilder<AuditionScidResult>(null, AuditionScidResult.class).request(getResources(), R.string.api_audition_scid_url, parameter, getActivity());
                if (callback.getSuccess()) {
                    return (AuditionScidResult) callback.getData();
                }
                this.errorMsg = callback.getMsg();
                LogUtil.debug("下载网络异常:" + callback.getMsg());
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 更新数据。
         *
         * @param result 数据。
         */
        protected void showScids(AuditionScidResult result) {
            LogUtil.debug("前台数据处理...");
            // Runs on the main thread and dismisses the loading dialog whatever the outcome.
            LoadingDialogUtil.getInstance().dismiss();
            if (StringUtils.isNotBlank(errorMsg)) ToastUtil.show(errorMsg + "");
            // newold wins whenever it has entries. Newold with 3 and old with 5 shows 3; an empty
            // newold with old at 5 shows 5; a null result or two empty lists leaves the list empty
            // and shows emptyView.
            scids.clear();
            if (result != null) {
                if (result.newold != null && result.newold.size() > 0) {
                    scids.addAll(result.newold);
                } else if (result.old != null && result.old.size() > 0) {
                    scids.addAll(result.old);
                }
            }
            lessonAdapter.notifyDataSetChanged();
            emptyView.setVisibility(scids.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    // Loads the types with their subject lists for tcid; it is only started when details.type is
    // not "2".
    private class TypeLoadTask extends AsyncTask<String, Integer, List<AuditionTypeResult>> {
        private String errorMsg = "";

        @Override
        protected List<AuditionTypeResult> doInBackground(String... params) {
            return loadTypes(params);
        }

        @Override
        protected void onPostExecute(List<AuditionTypeResult> result) {
            showTypes(result);
        }

        /**
         * 执行异步线程下载数据
         *
         * @param params 参数。
         */
        protected List<AuditionTypeResult> loadTypes(String... params) {
            try {
                LogUtil.debug("异步线程下载数据...");
                App context = (App) (getActivity().getApplicationContext());
                if (context == null || !context.isNetworkAvailable()) {
                    LogUtil.debug("获取上下文失败或网络不可用!");
                    return null;
                }
                //请求分类
                Map<String, Object> parameter = new HashMap<>();
                // The only parameter sent is the tcid field under the key taocanid; uid is logged
                // but not sent.
                parameter.put("taocanid", tcid);
                LogUtil.debug("doInBackground: 套餐id" + tcid + "用户id" + App.getUid());
                JSONCallback callback = new APIUtils.RequestBuilder<AuditionTypeResult[]>(null, AuditionTypeResult[].class).request(getResources(), R.string.api_audition_type_url, parameter, getActivity());
                if (callback.getSuccess()) {
                    // The array from the callback is wrapped as a list, and showTypes copies its
                    // elements into types.
                    return Arrays.asList((AuditionTypeResult[]) callback.getData());
                }
                this.errorMsg = callback.getMsg();
                LogUtil.debug("下载网络异常:" + callback.getMsg());
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 更新数据。
         *
         * @param result 数据。
         */
        protected void showTypes(final List<AuditionTypeResult> result) {
            LogUtil.debug("前台数据处理...");
            // Stops if the fragment is no longer attached to an activity, before any toast or
            // dialog needs one.
            if (getActivity() == null) {
                return;
            }
            LoadingDialogUtil.getInstance().dismiss();
            if (StringUtils.isNotBlank(errorMsg)) ToastUtil.show(errorMsg + "");
            if (types.size() > 0) {
                types.clear();
            }
            // A null or empty result leaves types empty, so no dialog opens and the choose row
            // does nothing.
            if (result != null && result.size() > 0) {
                types.addAll(result);
                /**
                 * 初始化班级和科目
                 */
                AuditionTypeResult.Sub auditionSub = types.get(0).sub.get(0);
                AuditionTypeState auditionTypeState = new AuditionTypeState();
                if (auditionTypeState.types.size() > 0) {
                    auditionTypeState.types.clear();
                }
                // The fields are set before posting. EventBus delivers a MAIN-mode event posted
                // from the main thread directly, so auditionEvent writes the same values, sets the
                // label and starts the lesson load before the dialog below opens.
                scid = auditionSub.SCID;
                subIndex = 0;
                typeIndex = 0;
                subName = auditionSub.SubName;
                auditionTypeState.success = true;
                auditionTypeState.message = subName;
                auditionTypeState.selectedIndex = 0;
                auditionTypeState.selectedId = 0;
                auditionTypeState.selectedName = auditionSub.SCID;
                auditionTypeState.types = types;
                EventBus.getDefault().post(auditionTypeState);

                // The chooser opens right after loading, with the default already highlighted
                // because typeIndex and subIndex are now 0.
                AuditionDialog dialog = new AuditionDialog(getActivity());
                dialog.show();
                // These are one-element arrays so the anonymous listeners can change them. They
                // start from the current type, the choice only reaches the fields when onSelect
                // runs, and an empty SCID means no subject has been picked in this dialog.
                final int selPos[] = {-1};
                final int typePos[] = {typeIndex};
                final String selScid[] = {""};
                NonScrollGridView gridView_type = (NonScrollGridView) dialog.findViewById(R.id.gv_banji_type);
                gridView_type.setSelector(new ColorDrawable(Color.TRANSPARENT));
                typeAdapter = new AuditionTypeAdapter(getActivity(), types);
                gridView_type.setAdapter(typeAdapter);

                NonScrollGridView gridView_sub = (NonScrollGridView) dialog.findViewById(R.id.gv_sub);
                gridView_sub.setSelector(new ColorDrawable(Color.TRANSPARENT));
                if (subs.size() > 0) {
                    subs.clear();
                }
                if (typeIndex >= 0) {
                    subs.addAll(types.get(typeIndex).sub);
                } else {
                    subs.addAll(types.get(0).sub);
                }
                subAdapter = new AuditionSubAdapter(getActivity(), subs);
                gridView_sub.setAdapter(subAdapter);
                // subIndex is 0 here, so selPos starts at 0, and confirming the default without a
                // tap posts nothing.
                if (subIndex >= 0) {
                    subAdapter.setSelectedPosition(subIndex);
                    selPos[0] = subIndex;
                }
                gridView_sub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // As in the chooser opened from the more row, a tap keeps the subject's
                        // SCID and position in the arrays and writes subName directly.
                        AuditionTypeResult.Sub auditionSub = subs.get(position);
                        subAdapter.setSelectedPosition(position);
                        subName = auditionSub.SubName;
                        selScid[0] = auditionSub.SCID;
                        selPos[0] = position;
                    }
                });
                if (typeIndex >= 0) {
                    typeAdapter.setSelectedPosition(typeIndex);
                }
                gridView_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Refills subs from the tapped type and records it in typePos, leaving
                        // selPos and selScid unchanged.
                        AuditionTypeResult auditionTypeResult = types.get(position);
                        typeAdapter.setSelectedPosition(position);
                        if (subs.size() > 0) {
                            subs.clear();
                        }
                        subs.addAll(auditionTypeResult.sub);
                        subAdapter.setItems(subs);
                        subAdapter.notifyDataSetChanged();
                        typePos[0] = position;
                    }
                });
                // Same bottom, full-width, non-cancelable placement as the chooser opened from the
                // more row.
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                Display display = dialogWindow.getWindowManager().getDefaultDisplay();
                lp.width = display.getWidth();
                dialogWindow.setAttributes(lp);
                dialog.setCancelable(false);
                dialog.setListener(new AuditionDialog.AuditionListener() {
                    @Override
                    public void onSelect() {
                        if (!"".equals(subName)) {
                            // A state is posted only when a subject was picked in this dialog and
                            // its type or position differs from the current one. Re-confirming
                            // just closes the dialog without reloading. The fields are set before
                            // posting, so the event handler sees the same values.
                            if (!"".equals(selScid[0]) && (selPos[0] != subIndex || typePos[0] != typeIndex)) {
                                subIndex = selPos[0];
                                typeIndex = typePos[0];
                                scid = selScid[0];
                                AuditionTypeState auditionTypeState = new AuditionTypeState();
                                auditionTypeState.success = true;
                                auditionTypeState.message = subName;
                                auditionTypeState.selectedIndex = selPos[0];
                                auditionTypeState.selectedId = typePos[0];
                                auditionTypeState.selectedName = selScid[0];
                                EventBus.getDefault().post(auditionTypeState);
                            }
                            dialog.dismiss();
                        } else {
                            ToastUtil.show("请选择课程！");
                        }
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
            }
        }
    }
}
