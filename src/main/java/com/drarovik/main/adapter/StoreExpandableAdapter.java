/*
 * Shows stores as groups and their products as children, with a checkbox on every row, for the
 * order screen in OrderCenterAct. Child lists are looked up in the map by store id. Each row
 * layout is wrapped in a ZQView, which is reset on every bind. Checkbox clicks write the checked
 * state back to the StoreInfo or ProductItem, then report it through the OnCheckChangeListener. A
 * click on a row's holder view marks that item chosen, reports it, and then calls
 * activity.deleteSelected(). setListener must be called before any checkbox or holder click,
 * because the handlers call the listener without a null check.
 */
package com.drarovik.main.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.OrderCenterAct;
import com.drarovik.main.retrofit.ProductItem;
import com.drarovik.main.retrofit.StoreInfo;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.ZQView;

import java.util.List;
import java.util.Map;

public class StoreExpandableAdapter extends BaseExpandableListAdapter {

    private List<StoreInfo> stores;
    private Map<String, List<ProductItem>> children;
    /**
     * Set through setListener. It is used by every click handler and must be non-null by the time
     * a row is tapped.
     */
    private OnCheckChangeListener listener;
    /**
     * Used both as the Context for inflating views and Glide, and as the target of
     * deleteSelected().
     */
    private OrderCenterAct activity;

    public StoreExpandableAdapter(List<StoreInfo> stores, Map<String, List<ProductItem>> children, OrderCenterAct activity) {
        this.stores = stores;
        this.children = children;
        this.activity = activity;
    }

    @Override
    public int getGroupCount() {
        return stores.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every store id must be a key in children, or the null list makes size() throw.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // Casting convertView relies on every row this adapter returns being a ZQView, which both
        // getGroupView and getChildView ensure.
        ZQView zqview = (ZQView) view;
        GroupHolder holder = null;
        if (zqview == null) {
            view = View.inflate(activity, R.layout.layout_order_group_item, null);
            zqview = new ZQView(activity);
            zqview.setContentView(view);
            holder = new GroupHolder(zqview);
            zqview.setTag(holder);
        } else {
            holder = (GroupHolder) zqview.getTag();
        }
        // Called on fresh and reused wrappers alike, so a recycled row starts from its reset state
        // before it is rebound.
        zqview.reset();
        final StoreInfo info = (StoreInfo) getGroup(groupPosition);
        holder.name.setText(info.getName());
        // Stores the checkbox's new state on the StoreInfo before notifying the listener, so the
        // listener reads up-to-date data.
        holder.checkBox.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                info.setChoosed(((CheckBox) v).isChecked());
                listener.onGroupChecked(groupPosition, ((CheckBox) v).isChecked());

            }
        });
        // The state comes from the model rather than the recycled view, so a row reused for
        // another store does not keep the old tick.
        holder.checkBox.setChecked(info.isChoosed());
        // The store is set chosen and reported first, so it is already marked when
        // deleteSelected() runs.
        holder.holder.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                info.setChoosed(true);
                listener.onGroupChecked(groupPosition, true);
                activity.deleteSelected();
            }
        });
        return zqview;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ZQView zqview = (ZQView) view;
        final ChildHolder holder;
        // Looking up the child before inflating means a null product leaves convertView untouched.
        final ProductItem child = (ProductItem) getChild(groupPosition, childPosition);
        if (child != null) {
            if (zqview == null) {
                view = View.inflate(activity, R.layout.layout_order_child_item, null);
                zqview = new ZQView(activity);
                zqview.setContentView(view);
                holder = new ChildHolder(zqview);
                zqview.setTag(holder);
            } else {
                holder = (ChildHolder) zqview.getTag();
            }
            zqview.reset();

            holder.name.setText(child.getName());
            // The price is shown with a "￥" prefix; a price of 25 gives "￥25".
            holder.price.setText("￥" + child.getPrice());
            Glide.with(activity).load(child.getPicPath()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.holder_pic_shop_deta).into(holder.image);
            // Restores the tick from the ProductItem, because recycled rows may carry another
            // product's state.
            holder.checkBox.setChecked(child.isChecked());
            holder.checkBox.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    child.setChecked(((CheckBox) v).isChecked());
                    // Writes the checkbox's own state back to itself, then reports the product's
                    // position and state to the listener.
                    holder.checkBox.setChecked(((CheckBox) v).isChecked());
                    listener.onChildChecked(groupPosition, childPosition, ((CheckBox) v).isChecked());
                }
            });
            // Marks the product checked and reports it before calling deleteSelected(), matching
            // the group row's handler.
            holder.holder.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    child.setChecked(true);
                    listener.onChildChecked(groupPosition, childPosition, true);
                    activity.deleteSelected();
                }
            });

        }
        // When the child is null, this returns the incoming view unchanged, which may be null.
        return zqview;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so all interaction goes through the checkbox and holder
        // click handlers.
        return false;
    }

    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives checkbox changes: onGroupChecked gets the group position, and onChildChecked gets
     * both the group and child positions.
     */
    public interface OnCheckChangeListener {
        void onChildChecked(int groupPosition, int childPosition, boolean isChecked);

        void onGroupChecked(int position, boolean isChecked);
    }

    /**
     * Caches the group row's checkbox, name and clickable holder view, looked up inside the ZQView
     * wrapper.
     */
    static class GroupHolder {
        CheckBox checkBox;
        TextView name;
        ViewGroup holder;

        public GroupHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.store_checkBox);
            name = (TextView) view.findViewById(R.id.store_name);
            holder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    /**
     * Caches the child row's checkbox, picture, name, price and clickable holder view, looked up
     * inside the ZQView wrapper.
     */
    static class ChildHolder {
        CheckBox checkBox;
        ImageView image;
        TextView name;
        TextView price;
        ViewGroup holder;

        public ChildHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.single_checkBox);
            image = (ImageView) view.findViewById(R.id.goods_image);
            name = (TextView) view.findViewById(R.id.goods_name);
            price = (TextView) view.findViewById(R.id.goods_price);
            holder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }
}
