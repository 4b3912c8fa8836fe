/*
 * Shows stores as the groups of an expandable list and each store's products as its children, with
 * child lists looked up in a map by the store's id. Group rows show the store name; child rows
 * show the product name, its class count and its picture. The picture is loaded through Glide.
 * Both row kinds cache their inner views in a holder kept as the row's tag, so recycled rows are
 * rebound without looking the views up again.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.ProductItem;
import com.drarovik.main.retrofit.StoreInfo;

import java.util.List;
import java.util.Map;

public class ExpandableCourseAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<StoreInfo> stores;
    /**
     * Keyed by StoreInfo.getId(). Every store in stores needs an entry here, because
     * getChildrenCount and getChild call size() and get() on the looked-up list without a null
     * check.
     */
    private Map<String, List<ProductItem>> children;

    public ExpandableCourseAdapter(List<StoreInfo> stores, Map<String, List<ProductItem>> children, Context context) {
        this.stores = stores;
        this.children = children;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return stores.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Turns the group position into a store id, then counts that store's list. For example,
        // the store at position 0 with id "a", where "a" maps to three items, gives 3.
        return children.get(stores.get(groupPosition).getId()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return stores.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(stores.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list cannot keep track of
        // a row by id once the data shifts.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        StoreHolder holder = null;
        // A recycled row already carries its holder as the tag, so findViewById runs only once per
        // inflated row.
        if (view != null) {
            holder = (StoreHolder) view.getTag();
        } else {
            view = View.inflate(context,R.layout.layout_order_group_yes_item,null);
            holder = new StoreHolder(view);
            view.setTag(holder);
        }
        // getGroup returns Object, so the cast relies on stores holding StoreInfo values.
        StoreInfo info = (StoreInfo) getGroup(groupPosition);
        holder.name.setText(info.getName());

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        final ProductItem child = (ProductItem) getChild(groupPosition, childPosition);
        // A null child skips all binding and returns null in place of a row view.
        if (child != null) {
            GoodsHolder holder = null;
            if (view != null) {
                holder = (GoodsHolder) view.getTag();
            } else {
                view = View.inflate(context, R.layout.layout_order_child_yes_item, null);
                holder = new GoodsHolder(view);
                view.setTag(holder);
            }

            holder.name.setText(child.getName());
            // The price view shows the class count with a "课时：" prefix. A getClassNum of 12 gives
            // "课时：12".
            holder.price.setText("课时："+child.getClassNum());
            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk. The
            // placeholder drawable shows until the load finishes.
            Glide.with(context).load(child.getPicPath()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.holder_pic_shop_deta).into(holder.image);

        } else {
            view = null;
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on child rows.
        return true;
    }


    /**
     * Holds the group row's views, found once when the row is inflated.
     */
    static class StoreHolder {
        TextView name;
        ViewGroup holder;

        public StoreHolder(View view) {
            name = (TextView) view.findViewById(R.id.store_name);
            holder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    /**
     * Holds the child row's views, found once when the row is inflated. The price view is bound to
     * the class count, not a price.
     */
    static class GoodsHolder {
        ImageView image;
        TextView name;
        TextView price;
        ViewGroup holder;

        public GoodsHolder(View view) {
            image = (ImageView) view.findViewById(R.id.goods_image);
            name = (TextView) view.findViewById(R.id.goods_name);
            price = (TextView) view.findViewById(R.id.goods_price);
            holder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }
}
