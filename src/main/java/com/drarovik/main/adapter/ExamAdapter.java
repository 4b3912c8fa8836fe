/*
 * Lists exams by CnName and handles a tap on a name according to mode. In mode "1" it marks the
 * guide for the current guide version as seen, stores the exam name and ID in ConfigStore, opens
 * MainTabAct and finishes the hosting Activity. In mode "2" it stores the same two values, sets
 * App.examName and posts a TextPairState carrying them on the default EventBus. In any other mode
 * a tap does nothing.
 */
package com.drarovik.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarovik.main.activity.MainTabAct;
import com.drarovik.main.app.App;
import com.drarovik.main.event.TextPairState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.TheTestTypeResult;
import com.drarovik.main.utils.ConfigStore;
import com.drarovik.main.view.ClickListener;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ExamAdapter extends BaseAdapter{
	public ExamAdapter(Context context,List<TheTestTypeResult.Exam> exams,String mode) {
		this.context = context;
		this.exams = exams;
		this.mode = mode;
	}
	@Override
	public int getCount() {
		return exams.size();
	}

	@Override
	public Object getItem(int position) {
		return exams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TheTestTypeResult.Exam exam = exams.get(position);
		ExamViewHolder holder = null;
		if(convertView == null){
			holder = new ExamViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_the_text_type_item_goods, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder = (ExamViewHolder) convertView.getTag();
		}
		holder.nameView.setText(exam.CnName);
		// A new listener is attached on every bind so it holds the exam at this position,
		// replacing the one a recycled row had.
		holder.nameView.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				if("1".equals(mode)){
					// The application object must be App, or this cast throws ClassCastException.
					App app = (App) context.getApplicationContext();
					int guideVersion = app.getGuideVersion();
					// The flag is written only for a positive version; for example, version 3 sets
					// "isfirst_3" to true in the "guidefile" preferences.
					if(guideVersion > 0){
						SharedPreferences preferences = context.getSharedPreferences("guidefile", Context.MODE_PRIVATE);
						preferences.edit().putBoolean("isfirst_"+guideVersion, true).apply();
					}
					//把选择的考试缓存到本地
					ConfigStore.getInstance(context).putString("com.drarovik.main.jsxtthetype",exam.CnName);
					ConfigStore.getInstance(context).putString("com.drarovik.main.jsxtexamid",exam.ExamID);
					// context must be an Activity, because of the casts below;
					// overridePendingTransition is called right after startActivity so the switch
					// uses the fade animations.
					Intent intent = new Intent(context, MainTabAct.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					((Activity)context).finish();
					
				}else if("2".equals(mode)){
					// flag is set to true, first carries the exam name and second the exam ID.
					TextPairState textPairState = new TextPairState();
					textPairState.flag = true;
					textPairState.first = exam.CnName;
					textPairState.second = exam.ExamID;
					App.examName = exam.CnName;
					ConfigStore.getInstance(context).putString("com.drarovik.main.jsxtthetype",exam.CnName);
					ConfigStore.getInstance(context).putString("com.drarovik.main.jsxtexamid",exam.ExamID);
					EventBus.getDefault().post(textPairState);
				}
			}
		});
		return convertView;
	}
	private Context context;
	/**
	 * Selects what a tap does: "1" opens the main screen, "2" posts an event.
	 */
	private String mode= "";
	private List<TheTestTypeResult.Exam> exams;
	
	class ExamViewHolder{
		TextView nameView;
	}
}
