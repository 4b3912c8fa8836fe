/*
 * Shows years as selectable labels in a grid, with one position highlighted. Each getView call
 * inflates a fresh view and colours it by comparing its position with the selected index.
 * setSelected updates that index and redraws the list.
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
public class RecordYearAdapter extends BaseAdapter {
	private Context context;
	private List<PaperTypeYearResult.YearList> years;
	/**
	 * Starts at 0, so the first year is highlighted until setSelected is called.
	 */
	private int selected = 0;

	public RecordYearAdapter(Context context, List<PaperTypeYearResult.YearList> years) {
		super();
		this.context = context;
		this.years = years;
	}

	@Override
	public int getCount() {
		return years != null ? years.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return years != null ? years.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position when years exists, and 0 when it is null.
		return years != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated every time; convertView is never reused.
		View view = View.inflate(context, R.layout.layout_simulation_item_gridview, null);
		PaperTypeYearResult.YearList year = years.get(position);
		TextView nameView = (TextView) view.findViewById(R.id.tv_name);

		nameView.setText(year.year);
		// The highlighted year gets problem_label_bg_style with white text; the others get a white
		// background with #333333 text. After setSelected(0), the first year stays highlighted.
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
	 * No bounds check. An out-of-range value highlights no year.
	 */
	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}
}
