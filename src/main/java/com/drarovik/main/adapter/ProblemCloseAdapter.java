/*
 * Lists favourite test questions, showing each one's paper name, its content as rich text prefixed
 * by a question-type label, and its time. The label comes from mapping the numeric type code to a
 * Chinese type name. Row views are cached in a ProblemHolder tag and reused.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ProblemCloseResult;
import com.drarovik.main.view.RichText;

import java.util.List;

/**
 * 试题收藏
 *
 */
public class ProblemCloseAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null. getCount then reports 0.
	 */
	private List<ProblemCloseResult> problems;
	
	public ProblemCloseAdapter(Context context,List<ProblemCloseResult> problems) {
		super();
		this.context = context;
		this.problems = problems;
	}

	@Override
	public int getCount() {
		return problems == null ? 0 : problems.size();
	}

	@Override
	public Object getItem(int position) {
		return problems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ProblemCloseResult problemCloseResult = problems.get(position);
		ProblemHolder holder = null;
		if (convertView == null) {
			holder = new ProblemHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_collection_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.content = (RichText) convertView.findViewById(R.id.tv_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ProblemHolder) convertView.getTag();
		}
		// A null type becomes "" so the chain of equals checks below never has to deal with null.
		String typeCode = problemCloseResult.type==null?"":problemCloseResult.type;
		String type = "";
		// Codes "1" to "7" each map to a label. Any other code, or a missing one, leaves type
		// empty, so the content is prefixed with "()".
		if("1".equals(typeCode)){
			type = "单项选择题";
		}else if("2".equals(typeCode)){
			type = "多项选择题";
		}else if("3".equals(typeCode)){
			type = "不定向选择题";
		}else if("4".equals(typeCode)){
			type = "判断题";
		}else if("5".equals(typeCode)){
			type = "问答题";
		}else if("6".equals(typeCode)){
			type = "共享题干";
		}else if("7".equals(typeCode)){
			type = "共享答案";
		}
		holder.name.setText(problemCloseResult.paper_name);
		// For type "4" and content "X", this yields "(判断题)X", rendered through RichText.
		holder.content.setRichText("("+type+")"+problemCloseResult.content);
		holder.time.setText(problemCloseResult.time);
		
		return convertView;
	}

	class ProblemHolder  {
		TextView name;
		RichText content;
		TextView time;
	}
}
