/*
 * Lists ChapterPracticeResult chapters, each with its title, its question count, an action label
 * and a row background. The label and background depend on the chapter's stuats value and on its
 * position. getView reuses rows through a holder in the tag and sets both the background and the
 * label on every call, so a recycled row carries no look from an earlier item.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterPracticeResult;

import java.util.List;

public class ChapterPracticeAdapter extends BaseAdapter {
    private Context context;
    private List<ChapterPracticeResult.Chapter> items;

    public ChapterPracticeAdapter(Context context, List<ChapterPracticeResult.Chapter> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterPracticeViewHolder holder;
        ChapterPracticeResult.Chapter item = items.get(position);
        if (convertView == null) {
            holder = new ChapterPracticeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_chapter_practice_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
            holder.showView = (TextView) convertView.findViewById(R.id.tv_show);
            // The holder keeps the outer LinearLayout so the background colour can be swapped per
            // row.
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
            convertView.setTag(holder);
        } else {
            holder = (ChapterPracticeViewHolder) convertView.getTag();
        }
        // With stuats "0", only positions 0 and 1 get the white background and the start label.
        // For example, stuats "0" at position 2 gets white3 and the other label. Any other stuats
        // value, null included, always gets white and the start label.
        if ("0".equals(item.stuats)) {
            if (position == 0 || position == 1) {
                holder.layout.setBackgroundResource(R.color.white);
                holder.showView.setText("立即做题");
            } else {
                holder.layout.setBackgroundResource(R.color.white3);
                holder.showView.setText("暂未开通");
            }
        } else {
            holder.layout.setBackgroundResource(R.color.white);
            holder.showView.setText("立即做题");
        }
        holder.nameView.setText(item.title);
        // The count follows a fixed label prefix and a space.
        holder.sizeView.setText("试题数量： " + item.item_num);
        return convertView;
    }

    /**
     * Holds the four views that every bind rewrites or reads.
     */
    class ChapterPracticeViewHolder {
        TextView nameView;
        TextView sizeView;
        TextView showView;
        LinearLayout layout;
    }
}
