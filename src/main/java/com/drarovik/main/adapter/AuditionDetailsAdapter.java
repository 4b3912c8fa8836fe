/*
 * Backs a list widget with AuditionDetailsResult rows. Each row reuses the confirm-order goods
 * layout and shows a remotely loaded picture, the SCName, a class-count line and a price. The
 * widget calls getCount to size itself and then getView for each visible position. getView reuses
 * a row passed back in convertView and reads its child views from the holder stored in that row's
 * tag, so the id lookups run only once per inflated row.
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
import com.drarovik.main.retrofit.result.AuditionDetailsResult;
import com.drarovik.main.utils.StringUtils2;

import java.util.List;

public class AuditionDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<AuditionDetailsResult> items;

    public AuditionDetailsAdapter(Context context, List<AuditionDetailsResult> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // size() is read directly, so the list handed to the constructor must not be null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when items before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AuditionDetailsViewHolder holder;
        AuditionDetailsResult item = items.get(position);
        if (convertView == null) {
            holder = new AuditionDetailsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_confirm_order_item_goods, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.goods_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.goods_name);
            holder.classNumView = (TextView) convertView.findViewById(R.id.goods_classnum);
            holder.priceView = (TextView) convertView.findViewById(R.id.goods_price);
            // Storing the holder in the tag lets the else branch recover the same four views when
            // the widget hands this row back for reuse.
            convertView.setTag(holder);
        } else {
            holder = (AuditionDetailsViewHolder) convertView.getTag();
        }

        Glide.with(context)
                .load(item.PicPath)
                .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存策略 all：缓存源资源和转换后的资源   none：不作任何磁盘缓存  source：缓存源资源   result:缓存转换后的资源
                .into(holder.imageView);

        holder.nameView.setText(item.SCName);
        // Both branches set the text, so a recycled row never keeps the class count of the item it
        // showed before. When StringUtils2.isEmpty reports ClassNum as empty, only the label is
        // shown.
        if(!StringUtils2.isEmpty(item.ClassNum)){
            holder.classNumView.setText("课时："+item.ClassNum);
        }else {
            holder.classNumView.setText("课时：");
        }
        // Price is joined as is, so a null Price prints as the text "null" after the currency
        // sign.
        holder.priceView.setText("￥ " + item.Price);
        return convertView;
    }

    /**
     * Caches the four child views of one inflated row. It is created once per new row and then
     * reached through the row tag.
     */
    class AuditionDetailsViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView classNumView;
        TextView priceView;
    }
}
