/*
 * Shows PaperInfoResult.Info entries as rows with a title and a description, reusing the holder
 * cached in each row's tag. A null list is shown as an empty list.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.PaperInfoResult;

import java.util.List;

public class PaperInfoAdapter extends BaseAdapter{
	public PaperInfoAdapter(Context context,List<PaperInfoResult.Info> infos) {
		this.context = context;
		this.infos = infos;
	}
	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check: the list only calls this for positions below getCount, which is 0 when
		// infos is null.
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PaperInfoResult.Info info = infos.get(position);
		InfoViewHolder holder = null;
		// The first use of a row inflates the layout and stores its two text views in a holder
		// tag; a recycled row reuses that holder.
		if(convertView == null){
			holder = new InfoViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_simulation_info_item, null);
			holder.titleView = (TextView)convertView.findViewById(R.id.tv_name);
			holder.descriptionView = (TextView)convertView.findViewById(R.id.tv_description);
			convertView.setTag(holder);
		}else{
			holder = (InfoViewHolder) convertView.getTag();
		}
		
		// Both fields are set on every bind, so a recycled row never shows the previous entry's
		// text.
		holder.titleView.setText(info.title);
		holder.descriptionView.setText(info.description);
		
		return convertView;
	}
	
	private Context context;
	private List<PaperInfoResult.Info> infos;
	class InfoViewHolder{
		TextView titleView;
		TextView descriptionView;
	}
}
