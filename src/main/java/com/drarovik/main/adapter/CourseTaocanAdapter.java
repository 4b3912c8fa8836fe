/*
 * Shows at most four CourseTaocanResult packages. Each row shows DefCnName, the sale price, the
 * total price with a line through it, and a picture loaded by Glide. getCount caps the rows at
 * four, which bounds the positions getView receives. getView reuses rows through a holder in the
 * tag and rewrites every view on each bind.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.CourseTaocanResult;

import java.util.List;

public class CourseTaocanAdapter extends BaseAdapter {
    private Context context;
    private List<CourseTaocanResult> items;

    public CourseTaocanAdapter(Context context, List<CourseTaocanResult> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows before size() is read.
        if (items == null) {
            return 0;
        }
        // The count is the smaller of the list size and four: 2 items give 2, and 7 items give 4.
        int size = 0;
        if (items.size() <= 4) {
            size = items.size();
        } else {
            size = 4;
        }
        // items cannot be null at this point, so size is returned.
        return items == null ? 0 : size;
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
        CourseTaocanViewHolder holder;
        CourseTaocanResult item = items.get(position);
        if (convertView == null) {
            holder = new CourseTaocanViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_course_taocan_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_cn_name);
            holder.totalPriceView = (TextView) convertView.findViewById(R.id.tv_total_price);
            holder.salePriceView = (TextView) convertView.findViewById(R.id.tv_sale_price);
            // The picture view is found with an id from the com.yyl.videolist R class, so the row
            // layout must hold a view with that id, or the holder keeps null.
            holder.imageView = (ImageView) convertView.findViewById(com.yyl.videolist.R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (CourseTaocanViewHolder) convertView.getTag();
        }
        holder.nameView.setText(item.DefCnName);
        // Both prices are shown as the currency sign, a space and the raw field text.
        holder.salePriceView.setText("￥ " + item.Sale_Price);
        holder.totalPriceView.setText("￥ " + item.Total_Price);
        // setFlags replaces the paint's flags with exactly these two, striking through the total
        // price and keeping the text anti-aliased. It runs on every bind, so each recycled row
        // keeps the same strike-through.
        holder.totalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);  //加中划线
        // A placeholder shows until the picture loads, and a rebind replaces the request bound to
        // this ImageView.
        Glide.with(context)
                .load(item.PicPath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存策略 all：缓存源资源和转换后的资源   none：不作任何磁盘缓存  source：缓存源资源   result:缓存转换后的资源
                .placeholder(R.drawable.holder_pic_shop_deta)//加载成功之前占位图
                .into(holder.imageView);
        return convertView;
    }

    /**
     * Holds the four views of one package row.
     */
    class CourseTaocanViewHolder {
        TextView nameView;
        TextView totalPriceView;
        TextView salePriceView;
        ImageView imageView;
    }
}
