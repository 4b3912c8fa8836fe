/*
 * Lists MeNotesResult notes, with each row showing the note's Title and create_time, inflated from
 * the notes row layout. getView reuses rows the widget hands back and reaches the views through a
 * holder stored in the tag. Each bind rewrites only the title and date.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MeNotesResult;

import java.util.List;

/**
 * 我-笔记
 */
public class MeNotesAdapter extends BaseAdapter {
    private Context context;
    private List<MeNotesResult> items;

    public MeNotesAdapter(Context context, List<MeNotesResult> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts when notes are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeNotesViewHolder holder;
        MeNotesResult item = items.get(position);
        if (convertView == null) {
            holder = new MeNotesViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notes, null);
            // The title id comes from the com.yyl.videolist R class, so the notes layout must hold
            // a view with that id.
            holder.titleView = (TextView) convertView.findViewById(com.yyl.videolist.R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.date);
            // The look view is found and held, but getView writes only title and date.
            holder.lookView = (TextView) convertView.findViewById(R.id.look);
            convertView.setTag(holder);
        } else {
            holder = (MeNotesViewHolder) convertView.getTag();
        }
        holder.titleView.setText(item.Title);
        holder.dateView.setText(item.create_time);
        return convertView;
    }

    /**
     * Holds the title, date and look views of one note row.
     */
    class MeNotesViewHolder {
        TextView titleView;
        TextView dateView;
        TextView lookView;
    }
}
