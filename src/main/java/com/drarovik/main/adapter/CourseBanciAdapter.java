/*
 * Shows at most six CourseBanciResult entries, each with name, price and a picture that Glide
 * loads, with a placeholder until the image arrives. getCount caps the row count, which also
 * bounds the positions getView is asked for. Rows are recycled through a holder kept in the tag.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.CourseBanciResult;

import java.util.List;

public class CourseBanciAdapter extends BaseAdapter {
    private Context context;
    private List<CourseBanciResult> items;
    public CourseBanciAdapter(Context context,List<CourseBanciResult> items){
        this.context=context;
        this.items=items;
    }
    @Override
    public int getCount() {
        // A null list returns zero before size() is read.
        if(items==null){
            return 0;
        }
        // The count is the smaller of the list size and six: 3 items give 3, and 9 items give 6,
        // so items after the sixth are never drawn.
        int size=0;
        if(items.size()<=6){
            size=items.size();
        }else{
            size=6;
        }
        // items is already known to be non-null here, so this returns size.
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
        CourseBanciViewHolder holder;
        CourseBanciResult item=items.get(position);
        if (convertView==null){
            holder=new CourseBanciViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_course_banci_item,null);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_name);
            holder.priceView=(TextView)convertView.findViewById(R.id.tv_price);
            holder.imageView=(ImageView)convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        }else {
            holder=(CourseBanciViewHolder)convertView.getTag();
        }
        holder.nameView.setText(item.SCName);
        // The currency sign and a space are put before the raw Price text.
        holder.priceView.setText("￥ "+item.Price);
        // Glide ties the request to the ImageView, so when a recycled row binds again, its earlier
        // load is replaced and the placeholder shows until the new picture is ready.
        Glide.with(context)
                .load(item.PicPath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存策略 all：缓存源资源和转换后的资源   none：不作任何磁盘缓存  source：缓存源资源   result:缓存转换后的资源
                .placeholder(R.drawable.holder_pic_shop_deta)//加载成功之前占位图
                .into(holder.imageView);
        return convertView;
    }

    /**
     * Holds the name, price and picture views of one row.
     */
    class CourseBanciViewHolder{
        TextView nameView;
        TextView priceView;
        ImageView imageView;
    }
}
