/*
 * Shows type names as selectable labels in a grid, highlighting one position. Each getView call
 * inflates a new view and styles it by whether its position equals the selected index. setSelected
 * changes that index and redraws the list.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.PaperTypeYearResult;

import java.util.List;

/**
 * 试题分组
 * 
 *
 */
public class RecordTypeAdapter extends BaseAdapter {
	private Context context;
	private List<PaperTypeYearResult.Type> types;
	/**
	 * Starts at 0, so the first type is highlighted until setSelected is called.
	 */
	private int selected = 0;

	public RecordTypeAdapter(Context context, List<PaperTypeYearResult.Type> types) {
		super();
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return types != null ? types.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return types != null ? types.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position when types exists, and 0 when it is null.
		return types != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every label is built and coloured anew.
		View view = View.inflate(context, R.layout.layout_simulation_item_gridview, null);
		PaperTypeYearResult.Type type = types.get(position);
		TextView nameView = (TextView) view.findViewById(R.id.tv_name);

		nameView.setText(type.typeName);
		// Selected: problem_label_bg_style with white text. Others: white background with #333333
		// text. After setSelected(1), only position 1 shows the highlight.
		if (selected == position) {
			nameView.setBackgroundResource(R.drawable.problem_label_bg_style);
			nameView.setTextColor(Color.parseColor("#ffffff"));
		} else {
			nameView.setBackgroundResource(R.color.white);
			nameView.setTextColor(Color.parseColor("#333333"));
		}
		return view;
	}

	/**
	 * The position is not range-checked. A value outside the list leaves every label
	 * unhighlighted.
	 */
	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}
}
