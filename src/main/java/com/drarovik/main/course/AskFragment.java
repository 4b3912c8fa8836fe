/*
 * Shows a form for asking a question about the current lesson and posts it to the ask API. A tap
 * on the submit button first sends users without a uid to the login screen, then requires both
 * fields to be non-empty, copies them into fields and starts SubmitTask. The task sends the lesson
 * id held in AppState, which ChapterFragment sets when its lessons load, along with the title,
 * content and uid. On success it clears the form. The inflated view is registered with the pager
 * as page 2.
 */
package com.drarovik.main.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.app.AppState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.MyViewPager;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"NewApi", "ValidFragment"})
public class AskFragment extends Fragment {

    // Kept across calls to onCreateView, so a view created again reuses the same layout, including
    // any text already typed.
    protected View rootView;


    private EditText titleEdit;
    private EditText contentEdit;
    private Button submitButton;

    // Snapshot of the form taken on the UI thread when the user submits, so the background task
    // reads plain strings instead of touching the EditTexts.
    private String title="";
    private String content="";


    private MyViewPager viewPager;
    public AskFragment() {
    }

    // Used when the fragment is built by code; the pager is needed at the end of onCreateView to
    // register this page.
    public AskFragment(MyViewPager viewPager){
        this.viewPager=viewPager;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A fragment the system recreates has no pager given: it is the container it is added to.
        if (viewPager == null) {
            viewPager = (MyViewPager) container;
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_ask, container, false);
        }
        titleEdit = (EditText) rootView.findViewById(com.yyl.videolist.R.id.title);
        contentEdit = (EditText) rootView.findViewById(R.id.content);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        submitButton.setOnClickListener(new ClickListener(){
            @Override
            public void onViewClick(View view) {
                // An empty uid counts as not logged in: the user gets a toast and the login
                // screen, and nothing is sent.
                if(StringUtils2.isEmpty(App.getUid())){
                    ToastUtil.show("您暂未登录");
                    Intent intent = new Intent(getActivity(),LoginAct.class);
                    getActivity().startActivity(intent);
                }else {
                    if (StringUtils2.isEmpty(titleEdit.getText().toString())) {
                        ToastUtil.show("标题不能为空");
                    } else if (StringUtils2.isEmpty(contentEdit.getText().toString())) {
                        ToastUtil.show("内容不能为空");
                    } else {
                        title=titleEdit.getText().toString();
                        content=contentEdit.getText().toString();
                        // A new task is started on each valid tap, so quick repeated taps can
                        // submit the same question more than once.
                        new SubmitTask().execute();
                    }
                }
            }
        });
        // Registers this view as page 2 of the pager; ChapterFragment uses page 0 in the same way.
        viewPager.setObjectForPosition(rootView,2);
        return rootView;

    }

    private class SubmitTask extends AsyncTask<String,String,Boolean>{
        @Override
        protected Boolean doInBackground(String... params) {
            return submitQuestion(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            showResult(success);
        }
        /**
         * Runs on the background thread and yields true only when the API reports success; no
         * network, an API failure or any exception all give false.
         */
        protected Boolean submitQuestion(String... params) {
            try {
                if(!((App)getActivity().getApplicationContext()).isNetworkAvailable()){
                    Log.e("Async", "网络不可用!");
                    return false;
                }
                Map<String,Object> args=new HashMap<String,Object>();
                // The lesson id is whatever was last stored in AppState, which by default is the
                // first lesson of the latest chapter list load.
                args.put("LessonID", AppState.lessonId);
                args.put("Title",title);
                args.put("Content",content);
                args.put("uid", App.getUid());

                JSONCallback callback=new APIUtils.RequestBuilder<Boolean>(null, Boolean.class).request(getResources(), R.string.api_ask_url, args, getActivity());
                // On failure the success flag and server message are logged before falling through
                // to false.
                if(callback.getSuccess()) return callback.getSuccess();
                Log.e("Async", callback.getSuccess()+"/"+callback.getMsg());
            } catch (Exception e) {
                Log.e("Async", "异常:" + e.getMessage(), e);
            }
            return false;
        }

        /**
         * Runs on the UI thread and dismisses the loading dialog in every case; on failure the
         * form keeps its text and no toast appears.
         */
        protected void showResult(Boolean success) {
            Log.d("Async", "前台数据处理..."+success);
            LoadingDialogUtil.getInstance().dismiss();
            if(success) {
                titleEdit.setText("");
                contentEdit.setText("");
                ToastUtil.show("您的问答已提交成功");
            }
        }
    }

}
