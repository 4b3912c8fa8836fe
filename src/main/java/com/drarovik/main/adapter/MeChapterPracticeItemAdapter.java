/*
 * Lists MeChapterPracticeResult.Chapter entries in the chapter practice row layout, showing the
 * title and a progress pair built from stuats and item_num. getView reuses rows through a holder
 * kept in the tag. It writes only the name and size views; the other held views keep whatever the
 * layout gives them.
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
import com.drarovik.main.retrofit.result.MeChapterPracticeResult;

import java.util.List;

public class MeChapterPracticeItemAdapter extends BaseAdapter {
    private Context context;
    private List<MeChapterPracticeResult.Chapter> items;

    public MeChapterPracticeItemAdapter(Context context, List<MeChapterPracticeResult.Chapter> items) {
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
        MeChapterPracticeItemViewHolder holder;
        MeChapterPracticeResult.Chapter item = items.get(position);
        if (convertView == null) {
            holder = new MeChapterPracticeItemViewHolder();
            // This layout also holds the show label and the background layout, which the holder
            // keeps alongside the two text views.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_chapter_practice_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
            holder.showView = (TextView) convertView.findViewById(R.id.tv_show);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
            convertView.setTag(holder);
        }else {
            holder = (MeChapterPracticeItemViewHolder) convertView.getTag();
        }
        holder.nameView.setText(item.title);
        // stuats and item_num are joined with a slash, so stuats "3" and item_num "20" display as
        // "3/20". A null field prints as "null".
        holder.sizeView.setText(item.stuats+"/"+item.item_num);
        return convertView;
    }

    /**
     * Holds the four views found in one inflated row.
     */
    class MeChapterPracticeItemViewHolder{
        TextView nameView;
        TextView sizeView;
        TextView showView;
        LinearLayout layout;
    }
}
