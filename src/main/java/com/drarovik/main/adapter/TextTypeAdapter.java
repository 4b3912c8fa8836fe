/*
 * Lists test types as rows, each with a CnName heading above a non-scrolling grid of that type's
 * exams. Each grid gets a nested ExamAdapter that receives the same mode, so exam taps behave as
 * that mode sets. Every getView call inflates a new row and builds a new ExamAdapter for it.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.TheTestTypeResult;
import com.drarovik.main.view.NonScrollGridView;

import java.util.List;

public class TextTypeAdapter extends BaseAdapter{
	public TextTypeAdapter(Context context,List<TheTestTypeResult> types,String mode) {
		this.context = context;
		this.types = types;
		this.mode = mode;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TheTestTypeResult type = types.get(position);
		// A new holder and view are made on every call; the holder is never stored as a tag.
		TypeViewHolder holder = new TypeViewHolder();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_the_text_type_item, null);
		holder.nameView = (TextView) view.findViewById(R.id.tv_name_type);
		holder.examGrid = (NonScrollGridView) view.findViewById(R.id.gv_life);
		holder.nameView.setText(type.CnName);
		// A type with a null or empty exam list gets no adapter, so its grid stays empty.
		if(type.exam != null && type.exam.size() >= 1){
			ExamAdapter examAdapter = new ExamAdapter(context, type.exam,mode);
			holder.examGrid.setAdapter(examAdapter);
			// The transparent selector hides the grid's default press highlight.
			holder.examGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		}
		return view;
	}
	private Context context;
	private List<TheTestTypeResult> types;
	/**
	 * Passed unchanged to each nested ExamAdapter.
	 */
	private String mode = "";
	
	class TypeViewHolder{
		TextView nameView;
		NonScrollGridView examGrid;
	}
}
