/*
 * Shows subject names as selectable labels in a grid, with one position highlighted. A fresh view
 * is inflated on every getView call, so each label's background and text colour are set from
 * scratch. setSelected moves the highlight and triggers a redraw.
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
public class RecordSubjectAdapter extends BaseAdapter {
	private Context context;
	private List<PaperTypeYearResult.Subject> subjects;
	/**
	 * Starts at 0, so the first subject is highlighted until setSelected is called.
	 */
	private int selected = 0;

	public RecordSubjectAdapter(Context context, List<PaperTypeYearResult.Subject> subjects) {
		super();
		this.context = context;
		this.subjects = subjects;
	}

	@Override
	public int getCount() {
		return subjects != null ? subjects.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return subjects != null ? subjects.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position whenever the list exists, and 0 when it is null.
		return subjects != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so stale highlight state from another position can never
		// show.
		View view = View.inflate(context, R.layout.layout_simulation_item_gridview, null);
		PaperTypeYearResult.Subject subject = subjects.get(position);
		TextView nameView = (TextView) view.findViewById(R.id.tv_name);

		nameView.setText(subject.subname);
		// The selected label gets problem_label_bg_style with white text; the others get a white
		// background with #333333 text. For example, setSelected(2) turns only position 2
		// white-on-label.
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
	 * The position is not range-checked. A value outside the list simply highlights nothing.
	 */
	public void setSelected(int position) {
		selected = position;
		notifyDataSetChanged();
	}
}
