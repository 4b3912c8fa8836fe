/*
 * Lists test-taking records with paper name, total score, question count and time, plus an action
 * label chosen by the adapter's type. The question count shows an extra "un_num/" part only when
 * un_num is non-empty. All rows share one label: "继续做题" when the type is "0", and "试题详情"
 * otherwise. Row views are cached in a RecordHolder tag.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ProblemRecordResult;
import com.drarovik.main.utils.StringUtils2;

import java.util.List;

/**
 * 试题记录
 *
 */
public class ProblemRecordAdapter extends BaseAdapter {

    private Context context;
    private List<ProblemRecordResult> records;
    /**
     * Chosen once per adapter. Only the value "0" picks the continue label, and null or any other
     * value picks the details label.
     */
    private String type;

    public ProblemRecordAdapter(Context context, List<ProblemRecordResult> records, String type) {
        super();
        this.type = "";
        this.context = context;
        this.records = records;
        this.type = type;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProblemRecordResult recordResult = records.get(position);
        RecordHolder holder = null;
        if (convertView == null) {
            holder = new RecordHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_record_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);

            holder.score = (TextView) convertView.findViewById(R.id.tv_score);
            holder.count = (TextView) convertView.findViewById(R.id.tv_num);
            holder.typeLabel = (TextView) convertView.findViewById(R.id.tv_type);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);


            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }

        holder.name.setText(recordResult.paper_name);
        holder.score.setText("总分：" + recordResult.score);
        // With an empty un_num the row shows only the total, e.g. "试题数量：10". With un_num "3" and
        // num "10" it shows "试题数量：3/10".
        if (StringUtils2.isEmpty(recordResult.un_num)) {
            holder.count.setText("试题数量：" + recordResult.num);
        } else {
            holder.count.setText("试题数量：" + recordResult.un_num + "/" + recordResult.num);
        }

        // "0".equals(type) is null-safe, so a null type falls to the else branch.
        if ("0".equals(type)){
            holder.typeLabel.setText("继续做题");
        }else {
            holder.typeLabel.setText("试题详情");
        }

        holder.time.setText(recordResult.create_time);

        return convertView;
    }

    class RecordHolder {
        TextView name;
        TextView score;
        TextView count;
        TextView typeLabel;
        TextView time;
    }
}
