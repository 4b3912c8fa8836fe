/*
 * Shows a customer-center page of common questions grouped under titles. onCreate sets up the
 * expandable list and creates QuestionAdapter, then starts LoadQuestionsTask. The task fetches the
 * question groups in the background, then on the UI thread copies them into questions, attaches
 * the adapter and expands every group. The adapter reads questions directly, so that list is its
 * only data. Groups cannot be collapsed, and tapping a question flips its isshow flag on the data
 * item and redraws the list to show or hide the answer.
 */
package com.drarovik.main.me;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.QuestionListResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.NonExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>description：客户中心<p>
 */
public class UserCenterCustomerAct extends BaseActivity {

    private NonExpandableListView questionList;
    private QuestionAdapter adapter;
    /**
     * Shared by the adapter and the loading task; it is changed only on the UI thread, in
     * showQuestions and in the question click handler.
     */
    private List<QuestionListResult> questions = new ArrayList<>(); //常见问题

    @Override
    protected int getContentView() {
        return R.layout.layout_user_center_customer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        questionList = (NonExpandableListView) findViewById(R.id.exlv_question);

        setupListeners();

        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        // Started after setupListeners, so the adapter exists by the time showQuestions attaches
        // it.
        new LoadQuestionsTask().execute();

    }

    /**
     * Creates the adapter here but leaves it unattached; showQuestions sets it on the list once
     * data has arrived.
     */
    private void setupListeners() {
        adapter = new QuestionAdapter();
        questionList.setGroupIndicator(null); //去掉默认箭头
        questionList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() { //点击展开
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });
        questionList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() { //点击收齐
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
        questionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() { //子条目点击事件
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return false;
            }
        });

        //分组不可点击收起
        questionList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click stops the list from collapsing a group, so all
                // groups stay open once expanded.
                return true;
            }
        });
    }

    //常见问题列表的适配器
    class QuestionAdapter extends BaseExpandableListAdapter {
        public int selectedGroup = -1, selectedChild = 0;

        @Override
        public int getGroupCount() {
            return questions!=null ? questions.size() : 0; //分组数量
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Like getChild, a group with a null info list has no questions.
            return questions.get(groupPosition).info != null ? questions.get(groupPosition).info.size() : 0; //问题数量
        }

        @Override
        public Object getGroup(int groupPosition) {
            return questions.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null for a group whose info list is null, matching the zero child count
            // above.
            if(questions.get(groupPosition).info!=null) {
                return questions.get(groupPosition).info.get(childPosition);
            }else{
                return null;
            }
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Packs both positions into one number, e.g. group 2, child 5 gives 205; ids stay
            // distinct only while every group has fewer than 100 children.
            return (groupPosition * 100) + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // The ids are derived from positions, so they are not reported as stable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            // A recycled row already carries its holder in the tag, so the view lookups run only
            // once per inflated row.
            if(convertView != null){
                holder = (GroupHolder)convertView.getTag();
            }else{
                convertView = View.inflate(UserCenterCustomerAct.this, R.layout.layout_user_center_customer_item, null);
                holder = new GroupHolder();
                holder.titleText = (TextView)convertView.findViewById(R.id.tv_que_ans);
                convertView.setTag(holder);
            }
            holder.titleText.setText(questions.get(groupPosition).title);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows are not selectable; taps are handled by the listener on the question text
            // instead.
            return false;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if(convertView != null){
                holder = (ChildHolder)convertView.getTag();
            }else{
                convertView = View.inflate(UserCenterCustomerAct.this, R.layout.layout_user_center_customer_item1, null);
                holder = new ChildHolder();
                holder.questionText = (TextView)convertView.findViewById(R.id.tv_ans);
                holder.answerText = (TextView)convertView.findViewById(R.id.tv_ans1);
                holder.arrowIcon = (ImageView)convertView.findViewById(R.id.iv_no_show_down);
                convertView.setTag(holder);
            }
            // No null check is needed on info here: the list asks for child views only when
            // getChildrenCount is above zero, and that requires info to be non-null.
            holder.questionText.setText(questions.get(groupPosition).info.get(childPosition).question);
            holder.answerText.setText(questions.get(groupPosition).info.get(childPosition).answer);
            // The isshow flag lives on the data item, not the view, so a recycled row shows the
            // state of whichever question it is bound to.
            if(questions.get(groupPosition).info.get(childPosition).isshow){//展开答案
                holder.answerText.setVisibility(View.VISIBLE);
                holder.questionText.setTextColor(UserCenterCustomerAct.this.getResources().getColor(R.color.red1));
                holder.arrowIcon.setImageResource(R.drawable.icon_show_red);
            }else{//收齐答案
                holder.answerText.setVisibility(View.GONE);
                holder.questionText.setTextColor(UserCenterCustomerAct.this.getResources().getColor(R.color.black));
                holder.arrowIcon.setImageResource(R.drawable.icon_no_show);
            }
            // A new listener is set on every bind, so a recycled row toggles the question at its
            // current positions, not the ones it was first created for.
            holder.questionText.setOnClickListener(new ClickListener() { //条目点击事件
                @Override
                public void onViewClick(View v) {
                    questions.get(groupPosition).info.get(childPosition).isshow = !questions.get(groupPosition).info.get(childPosition).isshow; //展开事件
                    // The redraw is what applies the new flag; getChildView then shows or hides
                    // the answer and switches the text colour and arrow icon.
                    notifyDataSetChanged();
            }});
            return convertView;
        }

    }

    //分组布局
    static class GroupHolder{
        TextView titleText;
    }

    //问答布局
    static class ChildHolder{
        TextView questionText,answerText;
        ImageView arrowIcon;
    }

    //后台联网加载常见问题
    private class LoadQuestionsTask extends AsyncTask<String, Double, List<QuestionListResult>> {
        private String message = "";

        @Override
        protected List<QuestionListResult> doInBackground(String... params) {
            return loadQuestions(params);
        }

        @Override
        protected void onPostExecute(List<QuestionListResult> result) {
            showQuestions(result);
        }

        //服务器加载 常见问题
        protected List<QuestionListResult> loadQuestions(String... params) {
            try {
                //后台数据查询
                App app = (App) getApplicationContext(); if (!app.isNetworkAvailable()) { return null; }

                // Requests the list as a QuestionListResult array with no arguments; a false
                // success flag falls through to the null return.
                JSONCallback jsonCallback = new APIUtils.RequestBuilder<>(null, QuestionListResult[].class).request(getResources(), R.string.api_service_center_url, null, UserCenterCustomerAct.this);
                if(jsonCallback.getSuccess()){ //返回成功信息处理
                    // Arrays.asList wraps the array in a fixed-size list; showQuestions copies its
                    // elements into questions rather than keeping this list.
                    return Arrays.asList((QuestionListResult[])jsonCallback.getData());
                }
            }
            catch (Exception e) {
            }
            // Returned when the network is unavailable, the server reports failure or an exception
            // is thrown; exceptions are dropped without logging.
            return null;
        }

        //显示常见问题
        protected void showQuestions(List<QuestionListResult> result) {
            LoadingDialogUtil.getInstance().dismiss();
            if (StringUtils.isNotBlank(message)) {
                ToastUtil.show(message+"");
            }
            // Old entries are cleared first, so a null or empty result leaves the list with no
            // groups.
            if(questions.size()>0){
                questions.clear();
            }
            if(result!=null && result.size()>0){
                questions.addAll(result);
            }
            LoadingDialogUtil.getInstance().dismiss();
            // The adapter is attached only now, after questions is filled. Each group is then
            // expanded in code, because tapping a group cannot open it.
            questionList.setAdapter(adapter); //设置适配器
            for (int j = 0; j < adapter.getGroupCount(); j++) {
                questionList.expandGroup(j);
            }
        }


    }
}
