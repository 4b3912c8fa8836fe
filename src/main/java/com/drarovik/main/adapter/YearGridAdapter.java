/*
 * Fills a grid with year labels and highlights the cell at selectedPosition, which starts at 0.
 * getView inflates a new cell on every call instead of reusing convertView. setSelectedPosition
 * moves the highlight and refreshes the grid. A null list is shown as an empty grid.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.PaperTypeYearResult;

import java.util.List;

public class YearGridAdapter extends BaseAdapter{
	public YearGridAdapter(Context context,List<PaperTypeYearResult.YearList> years) {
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
		return years != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call builds a new cell.
		View view = View.inflate(context, R.layout.layout_simulation_item_gridview, null);
		// No null check here: the grid only asks for positions below getCount, which is 0 when
		// years is null.
		PaperTypeYearResult.YearList year = years.get(position);
		TextView tv_name = (TextView)view.findViewById(R.id.tv_name);
		tv_name.setText(year.year);
		if(selectedPosition == position){
			tv_name.setBackgroundResource(R.drawable.gallery_label_bg);
		}else {
			tv_name.setBackgroundResource(R.drawable.gallery_label_bg_true);
		}
		return view;
	}
	private Context context;
	private List<PaperTypeYearResult.YearList> years;
	/**
	 * Defaults to 0, so the first year is highlighted until another is chosen.
	 */
	private int selectedPosition;
	
	public void setSelectedPosition(int position){
		this.selectedPosition = position;
		this.notifyDataSetChanged();
	}
}
