/*
 * Shows at most four HomeListResult.Classs entries, each with SCName, price and a picture loaded
 * by Glide with a placeholder. getCount limits the rows, which also limits the positions passed to
 * getView. Rows are recycled through a holder kept in the tag, and each bind rewrites the name,
 * the price and the picture.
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
import com.drarovik.main.retrofit.result.HomeListResult;

import java.util.List;

public class HomeClassAdapter extends BaseAdapter {
    private Context context;
    private List<HomeListResult.Classs> items;
    public HomeClassAdapter(Context context,List<HomeListResult.Classs> items){
        this.context=context;
        this.items=items;
    }
    @Override
    public int getCount() {
        // A null list yields zero rows.
        if(items==null){
            return 0;
        }
        // The count is the smaller of the list size and four: 3 items give 3, and 10 items give 4.
        int size=0;
        if(items.size()<=4){
            size=items.size();
        }else {
            size=4;
        }
        // items is non-null here, so size is returned.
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
        HomeClassViewHolder holder;
        HomeListResult.Classs item=items.get(position);
        if (convertView==null){
            holder=new HomeClassViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.layout_home_cless_item,null);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_cn_name);
            holder.priceView=(TextView)convertView.findViewById(R.id.tv_price);
            // The picture id comes from the com.yyl.videolist R class, so the inflated layout must
            // contain a view with that id.
            holder.imageView=(ImageView)convertView.findViewById(com.yyl.videolist.R.id.icon);
            convertView.setTag(holder);
        }else {
            holder=(HomeClassViewHolder)convertView.getTag();
        }
        holder.nameView.setText(item.SCName);
        holder.priceView.setText("￥ "+item.Price);
        // Glide ties the load to this ImageView, so a recycled row's earlier request is replaced
        // while the placeholder shows.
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
    class HomeClassViewHolder{
        TextView nameView;
        TextView priceView;
        ImageView imageView;
    }
}
