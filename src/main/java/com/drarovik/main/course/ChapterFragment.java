/*
 * Lists the lessons of one course section and starts playback of a lesson the user may watch. The
 * constructor stores its values both in fields and in the argument Bundle, so a fragment the
 * system recreates can read them back in onCreateView. Each time onCreateView runs it builds a new
 * adapter over the shared lessons list and starts LessonLoadTask. The task fetches the list in the
 * background, then refills the list on the UI thread, either from the newold list or from the old
 * one. Clicks and the public playLesson method both hand the chosen lesson to
 * CourseDetailsAct.playLesson.
 */
package com.drarovik.main.course;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drarovik.main.adapter.AuditionAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.app.AppState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.AuditionScidResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.MyViewPager;
import com.drarovik.main.view.NonScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint({"NewApi", "ValidFragment"})
public class ChapterFragment extends Fragment {

    protected View rootView;
    private NonScrollListView listView;
    private AuditionAdapter adapter;
    private TextView emptyView;
    // Owned by this fragment and shared with the adapter by reference, so applyLessons changes it
    // in place and only notifies the adapter, never replacing the list.
    private List<AuditionScidResult.Old> lessons=new ArrayList<>();
    private String scId="";
    private String tcId="";
    private String jgcId="";
    private String classId="";
    private MyViewPager viewPager;
    // Index of the highlighted lesson; playLesson sets it before any checks, so it may point past
    // the end of the list or at a lesson that did not play.
    private int selectedIndex;
    private boolean freeAccess=false;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ChapterFragment() {
    }

    public ChapterFragment(String jgcId, String scId, String classId,MyViewPager viewPager,int selectedIndex,String tcId,boolean freeAccess){
        this.jgcId=jgcId;
        this.scId=scId;
        this.classId=classId;
        this.viewPager=viewPager;
        this.selectedIndex=selectedIndex;
        this.tcId=tcId;
        this.freeAccess=freeAccess;
        // The same values go into the arguments because a recreated fragment is built by the empty
        // constructor and gets them only from there.
        Bundle args=new Bundle();
        args.putString("jgcId",jgcId);
        args.putString("scId",scId);
        args.putString("classId",classId);
        args.putInt("selectedIndex",selectedIndex);
        args.putString("tcId",tcId);
        args.putBoolean("freeAccess",freeAccess);
        setArguments(args);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fragment the system recreates reads its values back from the arguments; its pager is
        // the container it is added to.
        if (viewPager == null) {
            viewPager=(MyViewPager) container;
            Bundle args=getArguments();
            jgcId=args.getString("jgcId");
            scId=args.getString("scId");
            classId=args.getString("classId");
            selectedIndex=args.getInt("selectedIndex");
            tcId=args.getString("tcId");
            freeAccess=args.getBoolean("freeAccess");
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_chapter, container, false);
        }
        listView= (NonScrollListView) rootView.findViewById(R.id.listView);
        emptyView= (TextView) rootView.findViewById(R.id.tv_show);
        // Runs again on every onCreateView, which creates a new adapter and makes a new request
        // each time the view is rebuilt.
        loadLessons();
        viewPager.setObjectForPosition(rootView,0);
        return rootView;
    }


    private void loadLessons(){
        adapter=new AuditionAdapter(getActivity(),lessons,classId,selectedIndex,freeAccess);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If the adapter reports the whole course as free, any row plays; otherwise only
                // rows whose FreeTF is "1" respond, and taps on other rows do nothing.
                if(adapter.isAllFree()){
                    CourseDetailsAct act=(CourseDetailsAct)getActivity();
                    selectedIndex=position;
                    adapter.setSelectedPosition(selectedIndex);
                    adapter.notifyDataSetChanged();
                    act.playLesson(lessons.get(position).LessonID,lessons.get(position).CnName,lessons.get(position).getVideoUrl());
                }else {
                    if ("1".equals(lessons.get(position).FreeTF)) {
                        CourseDetailsAct act = (CourseDetailsAct) getActivity();
                        selectedIndex = position;
                        adapter.setSelectedPosition(selectedIndex);
                        adapter.notifyDataSetChanged();
                        act.playLesson(lessons.get(position).LessonID, lessons.get(position).CnName, lessons.get(position).getVideoUrl());
                    }
                }
            }
        });

        new LessonLoadTask().execute();
    }



    // Moves playback to a given index, for example the next lesson. With 5 lessons, playLesson(5)
    // only shows the end-of-course toast, and playLesson(3) on a lesson whose FreeTF is not "1"
    // updates selectedIndex without playing. Unlike a click, this path checks FreeTF even when the
    // adapter reports the whole course as free.
    public void playLesson(int position) {
        this.selectedIndex=position;
        if(selectedIndex<lessons.size()) {
            if ("1".equals(lessons.get(selectedIndex).FreeTF)) {
                CourseDetailsAct act = (CourseDetailsAct) getActivity();
                adapter.setSelectedPosition(selectedIndex);
                adapter.notifyDataSetChanged();
                act.playLesson(lessons.get(selectedIndex).LessonID, lessons.get(selectedIndex).CnName, lessons.get(selectedIndex).getVideoUrl());
            }
        }else {
            ToastUtil.show("该课程已经播放到底了");
        }
    }

    private class LessonLoadTask extends AsyncTask<String,String,AuditionScidResult>{
        private String errorMsg = "";

        @Override
        protected AuditionScidResult doInBackground(String... params) {
            return fetchLessons(params);
        }

        @Override
        protected void onPostExecute(AuditionScidResult result) {
            applyLessons(result);
        }
        /** 下载数据. */
        protected AuditionScidResult fetchLessons(String... params){
            try {
                LogUtil.info("异步线程下载数据...");
                //获取应用上下文
                App app=(App)getActivity().getApplicationContext();
                // Stops early with null when the network is unavailable, so the list is cleared
                // and the empty view is shown.
                if(app==null||!app.isNetworkAvailable()) {
                    LogUtil.info("获取上下文失败或网络不可用!");
                    return null;
                }
                //请求API数据
                Map<String,Object> args=new HashMap<String,Object>();
                args.put("uid", App.getUid());
                args.put("scid", scId);
                // JGCID and tcid are sent only when they are non-empty; scid and uid are always
                // sent, even when empty.
                if(!StringUtils2.isEmpty(jgcId))args.put("JGCID", jgcId);
                if(!StringUtils2.isEmpty(tcId))args.put("tcid", tcId);
                JSONCallback callback=new APIUtils.RequestBuilder<AuditionScidResult>(null, AuditionScidResult.class).request(getResources(), R.string.api_audition_scid_url, args,getActivity());
                if(callback.getSuccess()) return (AuditionScidResult)callback.getData();
                errorMsg=callback.getMsg();
                LogUtil.info("下载网络异常:"+callback.getMsg());
            } catch (Exception e) {
                LogUtil.error("异步线程下载数据异常:"+e.getMessage(), e);
            }
            return null;
        }
        /**数据应用.**/
        protected void applyLessons(AuditionScidResult result){
            LogUtil.info("前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            lessons.clear();
            if(result != null) {
                // Prefers newold when it has entries and falls back to old only when newold is
                // null or empty; the two are never merged.
                if(result.newold!=null && result.newold.size()>0) {
                    lessons.addAll(result.newold);
                }else{
                    if(result.old!=null && result.old.size()>0) {
                        lessons.addAll(result.old);
                    }
                }
                if(lessons.size()>0){
                    // Makes the first lesson the default target for questions sent by AskFragment,
                    // until something else changes AppState.lessonId.
                    AppState.lessonId=lessons.get(0).LessonID;
                }
            }
            adapter.notifyDataSetChanged();
            // The empty view shows exactly when no lessons were loaded, whether the request failed
            // or came back with no lessons.
            emptyView.setVisibility(lessons.size()==0 ? View.VISIBLE:View.GONE);
        }

    }

}
