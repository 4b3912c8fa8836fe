/*
 * Lists ChapterHomeworkResult questions using the collection row layout. Each row shows CnName,
 * time and the question content in a RichText view, with a question-type label in brackets in
 * front of the content. getView first turns the item's type code into that label, then fills the
 * three views through a holder cached in the recycled row's tag.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.view.RichText;

import java.util.List;

public class ChapterHomeworkAdapter extends BaseAdapter {
    private Context context;
    private List<ChapterHomeworkResult> items;
    public ChapterHomeworkAdapter(Context context,List<ChapterHomeworkResult> items){
        this.context=context;
        this.items=items;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return items==null?0:items.size();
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
        ChapterHomeworkViewHolder holder;
        ChapterHomeworkResult item=items.get(position);
        if (convertView==null){
            holder=new ChapterHomeworkViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_collection_item,null);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_name);
            // The content view is a RichText, so the holder keeps it under that type to call
            // setRichText.
            holder.contentView=(RichText) convertView.findViewById(R.id.tv_content);
            holder.timeView=(TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else {
            holder=(ChapterHomeworkViewHolder)convertView.getTag();
        }
        // Codes "1" to "7" each pick one fixed label. Any other code keeps this empty string.
        // Calling equals on the literal means a null type simply matches nothing instead of
        // throwing.
        String typeName="";
        String  type=item.type;
        if ("1".equals(type)){
            typeName="单项选择题";
        }else if ("2".equals(type)){
            typeName="多项选择题";
        }else if ("3".equals(type)){
            typeName="不定向选择题";
        }else if ("4".equals(type)){
            typeName="判断题";
        }else if ("5".equals(type)){
            typeName="问答题";
        }else if ("6".equals(type)){
            typeName="共享题干";
        }else if ("7".equals(type)){
            typeName="共享答案";
        }
        holder.nameView.setText(item.CnName);
        // The label sits in brackets before the content. Type "4" gives its label in brackets
        // followed by the content; an unknown type gives "()" followed by the content.
        holder.contentView.setRichText("("+typeName + ")"+item.content);
        holder.timeView.setText(item.time);
        return convertView;
    }

    /**
     * Holds the name, time and rich-text content views of one row.
     */
    class ChapterHomeworkViewHolder{
        TextView nameView;
        TextView timeView;
        RichText contentView;
    }
}
