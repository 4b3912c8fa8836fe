/*
 * Lists AuditionTypeResult entries by ClassTypeName in the same item layout as the sub adapter and
 * highlights one of them. The selection starts at 0, so the first type is highlighted before any
 * choice is made. setSelectedPosition moves the highlight and refreshes the list.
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

public class AuditionTypeAdapter extends BaseAdapter {
    public AuditionTypeAdapter(Context context, List<AuditionTypeResult> types) {
        this.context = context;
        this.types = types;
    }

    @Override
    public int getCount() {
        // types must not be null, as there is no null check here.
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AuditionTypeResult type = types.get(position);
        TypeViewHolder holder = null;
        if (convertView == null) {
            holder = new TypeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_the_text_type_item_goods, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }

        holder.nameView.setText(type.ClassTypeName);
        // Setting the background in both branches resets rows that are recycled from a highlighted
        // position.
        if (selectedPosition == position) {
            holder.nameView.setBackgroundResource(R.drawable.the_test_item_yes_style);
        } else {
            holder.nameView.setBackgroundResource(R.drawable.the_test_item_true_style);
        }

        return convertView;
    }

    private Context context;
    private List<AuditionTypeResult> types;
    /**
     * Starts at 0, so the first row is highlighted by default.
     */
    private int selectedPosition = 0;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    class TypeViewHolder {
        TextView nameView;
    }
}
