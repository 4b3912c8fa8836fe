/*
 * Lists MeCourseResult.Res entries, each row showing CnName and a class-count line. getView reuses
 * rows the widget passes back and reaches both text views through a holder stored in the tag.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MeCourseResult;

import java.util.List;

public class MeCourseResAdapter extends BaseAdapter {
    private Context context;
    private List<MeCourseResult.Res> items;

    public MeCourseResAdapter(Context context, List<MeCourseResult.Res> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never reached.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, not anything in the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeCourseResViewHolder holder;
        MeCourseResult.Res item = items.get(position);
        if (convertView == null) {
            holder = new MeCourseResViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_mecourse_res_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
            // The tag lets the else branch reuse the two views without searching again.
            convertView.setTag(holder);
        } else {
            holder = (MeCourseResViewHolder) convertView.getTag();
        }
        holder.nameView.setText(item.CnName);
        // ClassNum follows a fixed label and a space; a null value prints as "null".
        holder.sizeView.setText("课时： " + item.ClassNum);
        return convertView;
    }

    /**
     * Holds the name and size views of one row.
     */
    class MeCourseResViewHolder {
        TextView nameView;
        TextView sizeView;
    }
}
