/*
 * Shows HomeListResult.Freeclass entries as one-line rows holding only each entry's name, inflated
 * from the chapter free-class row layout. getView reuses rows the list widget passes back and
 * reaches the single TextView through a holder kept in the row's tag.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.HomeListResult;

import java.util.List;

public class ChapterFreeclassAdapter extends BaseAdapter {
    private Context context;
    private List<HomeListResult.Freeclass> items;
    public ChapterFreeclassAdapter(Context context,List<HomeListResult.Freeclass> items){
        this.context=context;
        this.items=items;
    }
    @Override
    public int getCount() {
        // A null list gives zero rows, so the widget never calls getView and items.get is never
        // reached.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterFreeclassViewHolder holder;
        HomeListResult.Freeclass item=items.get(position);
        if (convertView==null){
            holder=new ChapterFreeclassViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_chapter_freeclass_item,null);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_name);
            // The tag ties the row to its holder, so a recycled row skips the findViewById call.
            convertView.setTag(holder);
        }else {
            holder=(ChapterFreeclassViewHolder)convertView.getTag();
        }
        holder.nameView.setText(item.name);
        return convertView;
    }

    /**
     * Holds the name view of one row between binds.
     */
    class ChapterFreeclassViewHolder{
        TextView nameView;
    }
}
