/*
 * Lists MeChapterPracticeResult entries, showing only each entry's title in the chapter free-class
 * row layout. getView reuses rows passed back by the widget and reaches the title view through a
 * holder in the row's tag.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MeChapterPracticeResult;

import java.util.List;

public class MeChapterPracticeAdapter extends BaseAdapter {
    private Context context;
    private List<MeChapterPracticeResult> items;
    public MeChapterPracticeAdapter(Context context,List<MeChapterPracticeResult> items){
        this.context=context;
        this.items=items;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so getView is not called.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it moves when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeChapterPracticeViewHolder holder;
        MeChapterPracticeResult item=items.get(position);
        if (convertView==null){
            holder=new MeChapterPracticeViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_chapter_freeclass_item,null);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_name);
            // The tag keeps the holder for the reuse branch below.
            convertView.setTag(holder);
        }else {
            holder=(MeChapterPracticeViewHolder)convertView.getTag();
        }
        holder.nameView.setText(item.title);
        return convertView;

    }

    /**
     * Holds the title view of one row.
     */
    class MeChapterPracticeViewHolder{
        TextView nameView;
    }
}
