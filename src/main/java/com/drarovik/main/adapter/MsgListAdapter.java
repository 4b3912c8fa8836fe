/*
 * Lists notice records, showing each record's title and creation time in a row built from
 * item_msglist. Row views are inflated once and their text views are cached in a ViewHolder kept
 * as the tag, so recycled rows are only rebound.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.MsgListResult;

import java.util.List;

/**
 * 公告记录
 */
public class MsgListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null. getCount then reports 0, so getView and getItem are not reached.
	 */
	private List<MsgListResult> messages;

	public MsgListAdapter(Context context, List<MsgListResult> messages) {
		super();
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MsgListResult message = messages.get(position);
		ViewHolder holder = null;
		// Inflate and look up views only for a new row; reused rows take the cached holder from
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_msglist, null);

			// the title id comes from the video list library's resources
			holder.title = (TextView) convertView.findViewById(com.yyl.videolist.R.id.title);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.look = (TextView) convertView.findViewById(R.id.look);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the title and date are written on each bind. The look view is looked up but never
		// given text here.
		holder.title.setText(message.title);
		holder.date.setText(message.create_time);
		return convertView;
	}

	class ViewHolder {
		TextView title;
		TextView date;
		TextView look;
	}
}
