/*
 * Lists at most ten HomeListResult.Freeclass entries as rows from the home free-class layout. Each
 * bind writes only the entry's name. getCount sets the cap, and getView reuses rows through a
 * holder stored in the tag.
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

public class HomeFreeclassAdapter extends BaseAdapter {

    private Context context;
    private List<HomeListResult.Freeclass> items;
    public HomeFreeclassAdapter(Context context,List<HomeListResult.Freeclass> items){
        this.context=context;
        this.items=items;
    }
    @Override
    public int getCount() {
        // A null list gives zero rows before size() is read.
        if(items==null){
            return 0;
        }
        // The count is the smaller of the list size and ten: 4 items give 4, and 15 items give 10,
        // so later entries are never drawn.
        int size=0;
        if(items.size()<=10){
            size=items.size();
        }else {
            size=10;
        }
        // items is non-null at this point, so size is returned.
        return items==null?0:size;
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
        HomeFreeclassViewHolder holder;
        HomeListResult.Freeclass item=items.get(position);
        if (convertView==null){
            holder=new HomeFreeclassViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_home_freeclass_item,null);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_name);
            // The size view is found and held, but getView writes only the name.
            holder.sizeView=(TextView)convertView.findViewById(R.id.tv_size);
            convertView.setTag(holder);
        }else {
            holder=(HomeFreeclassViewHolder)convertView.getTag();
        }
        holder.nameView.setText(item.name);
        return convertView;
    }

    /**
     * Holds the name and size views of one row.
     */
    class HomeFreeclassViewHolder{
        TextView nameView;
        TextView sizeView;
    }
}
