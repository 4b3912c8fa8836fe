/*
 * Shows sub-item names in a list and highlights one of them, reusing a holder cached in each row's
 * tag. selectedPosition starts at -1, so nothing is highlighted until a row is chosen. setItems
 * swaps the list and clears the selection without refreshing, while setSelectedPosition refreshes
 * the list at once.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.AuditionTypeResult;

import java.util.List;

public class AuditionSubAdapter extends BaseAdapter {
    public AuditionSubAdapter(Context context, List<AuditionTypeResult.Sub> items) {
        this.context = context;
        this.items = items;
    }
    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list before the new items
     * and the cleared highlight appear.
     */
    public void setItems(List<AuditionTypeResult.Sub> items){
        this.items = items;
        this.selectedPosition = -1;
    }
    @Override
    public int getCount() {
        // items must not be null, as there is no null check here.
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AuditionTypeResult.Sub subItem = items.get(position);
        SubViewHolder holder = null;
        if (convertView == null) {
            holder = new SubViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_the_text_type_item_goods, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (SubViewHolder) convertView.getTag();
        }

        holder.nameView.setText(subItem.SubName);
        // Both branches set the background, so a recycled row never keeps the highlight of the row
        // it showed before.
        if (selectedPosition == position) {
            holder.nameView.setBackgroundResource(R.drawable.the_test_item_yes_style);
        } else {
            holder.nameView.setBackgroundResource(R.drawable.the_test_item_true_style);
        }

        return convertView;
    }

    private Context context;
    private List<AuditionTypeResult.Sub> items;
    /**
     * -1 matches no position, so no row is highlighted.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    class SubViewHolder {
        TextView nameView;
    }
}
