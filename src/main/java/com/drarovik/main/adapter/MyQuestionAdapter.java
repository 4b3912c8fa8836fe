/*
 * Lists MyQuestionReslut.NoaskBean questions, with each row showing the title and creation time
 * read through the bean's getters. getView reuses rows passed back by the widget and reaches the
 * views through a holder kept in the row's tag. Each bind rewrites only the title and the date.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MyQuestionReslut;

import java.util.List;

/**
 * 我的提问
 */
public class MyQuestionAdapter extends BaseAdapter {

    private Context context;
    private List<MyQuestionReslut.NoaskBean> items;

    public MyQuestionAdapter(Context context, List<MyQuestionReslut.NoaskBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not asked for a row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, not a question id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyQuestionViewHolder holder;
        MyQuestionReslut.NoaskBean item = items.get(position);
        if (convertView == null) {
            holder = new MyQuestionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_questions, null);
            // The title id is taken from the com.yyl.videolist R class, so the questions layout
            // must contain a view with that id.
            holder.titleView = (TextView) convertView.findViewById(com.yyl.videolist.R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            // The look view is held, but only title and date are written on each bind.
            holder.lookView = (TextView) convertView.findViewById(R.id.look);
            convertView.setTag(holder);
        } else {
            holder = (MyQuestionViewHolder) convertView.getTag();
        }
        holder.titleView.setText(item.getTitle());
        holder.dateView.setText(item.getCreate_time());
        return convertView;
    }

    /**
     * Holds the title, date and look views of one question row.
     */
    class MyQuestionViewHolder {
        TextView titleView;
        TextView dateView;
        TextView lookView;
    }
}
