/*
 * Lets a logged-in user submit a note for the current lesson. The submit button checks login, then
 * title, then content. If all pass, it copies both fields into title and content, disables itself
 * and starts SubmitNoteTask. The task posts the lesson id, title, content and uid to the
 * insert-note API off the UI thread. When it returns, the task dismisses the loading dialog,
 * clears the fields on success and re-enables the button. The inflated root view is kept and
 * registered with the pager at position 1.
 */
package com.drarovik.main.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.MyViewPager;

import java.util.HashMap;
import java.util.Map;

/**
 * 课程笔记提交页
 */
@SuppressLint({"NewApi", "ValidFragment"})
public  class NoteFragment extends Fragment{
	private MyViewPager viewPager;
	private EditText titleEdit,contentEdit;
	private Button submitButton;
	// Filled on the UI thread just before the task starts, so the background thread reads these
	// copies rather than the EditText widgets.
	private String title="",content="";

	public NoteFragment() {
	}

	public NoteFragment(MyViewPager viewPager) {
		super();
		this.viewPager=viewPager;
	}
	protected View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment the system recreates has no pager given: it is the container it is added to.
		if(viewPager==null){
			viewPager=(MyViewPager) container;
		}
		// Inflated once and reused when the view is created again, while the field references and
		// click listener are bound again each time.
		if(null==rootView){
			rootView = inflater.inflate(R.layout.layout_note, container, false);
		}
		titleEdit=(EditText) rootView.findViewById(com.yyl.videolist.R.id.title);
		contentEdit=(EditText) rootView.findViewById(R.id.content);
		submitButton=(Button) rootView.findViewById(R.id.submit);
		submitButton.setOnClickListener(new ClickListener(){
			@Override
			public void onViewClick(View v) {
				// With no uid the user is sent to the login screen and nothing is sent.
				if(StringUtils2.isEmpty(App.getUid())){
					ToastUtil.show("您暂未登录");
					Intent intent=new Intent(getActivity(),LoginAct.class);
					getActivity().startActivity(intent);
				}else if(StringUtils2.isEmpty(titleEdit.getText().toString())){
					ToastUtil.show("标题不能为空");
				}else if(StringUtils2.isEmpty(contentEdit.getText().toString())){
					ToastUtil.show("内容不能为空");
				}else{
					title=titleEdit.getText().toString();
					content=contentEdit.getText().toString();
					new  SubmitNoteTask().execute();
					
					// Blocks a second task, and so a duplicate note, while one is running;
					// handleResult turns clicks back on.
					submitButton.setClickable(false);
				}
			}
			
		});
		// Registers this view with the pager under position 1 each time the view is created.
		viewPager.setObjectForPosition(rootView, 1);
		return rootView;
	}
	private class SubmitNoteTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			return submitNote(params);
		 
		}

	 
		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}
		/**
		 * Returns true only when the network is available and the API reports success. No network,
		 * a failed response or any exception all give false, logged at debug or error level.
		 */
		protected Boolean submitNote(String... params) {
			try {
				if (!((App) getActivity()
						.getApplicationContext())
						.isNetworkAvailable()) {
					LogUtil
							.debug("网络不可用!");
					return false;
				}
				Map<String, Object> args = new HashMap<String, Object>();
				args.put("LessonID", AppState.lessonId);
				args.put("Title", title);
				args.put("Content", content);
				args.put("uid", App.getUid());
				// The request completes here on the background thread, using the activity's
				// resources and the insert-note URL string resource.
				JSONCallback result = new APIUtils.RequestBuilder<>(
						null, Boolean.class)
						.request(getResources(), R.string.api_insert_note_url,
								args, getActivity());
				if (result.getSuccess()) {
					return result.getSuccess();
				} else {
					LogUtil
							.debug(result.getSuccess() + "/"
									+ result.getMsg());
				}
			} catch (Exception e) {
				LogUtil
						.error("异常:" + e.getMessage(), e);
			}
			return false;
		}

		/**
		 * Runs on the UI thread after submitNote. Only on success are both fields cleared and a
		 * toast shown; on false the typed text stays so the user can resend.
		 */
		protected void handleResult(Boolean result) {
			LogUtil
					.debug("前台数据处理..." + result);
			LoadingDialogUtil
					.getInstance().dismiss();
			if (result) {
				titleEdit.setText("");
				contentEdit.setText("");
				ToastUtil.show("您的笔记已提交成功");
			}
			// 无论成功与否都恢复按钮，允许重新提交
			submitButton.setClickable(true);
		}
	}
	 
}
