/*
 * Lists cached test papers, showing each paper's name, total score and time, with a check icon for
 * choosing papers in edit mode. The adapter owns the edit flag; each recycled row's holder
 * remembers the paper it last showed. Tapping the icon toggles that paper's ischeck and redraws
 * the whole list. Calling setEditMode resets every paper's check state and redraws the list. The
 * checked flags live on the paper objects themselves, so code holding the same list can read which
 * papers are chosen.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovik.main.data.PaperDao;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.PaperTypeResult;

import java.util.List;

/**
 * 缓存试卷
 *
 */
public class OfflineAdapter extends BaseAdapter {

    private Context context;
    private PaperDao helper;
    private List<PaperTypeResult.Papers> papers;
    /**
     * Controls whether the check icon is shown. It starts false, so the icons stay hidden until
     * setEditMode(true).
     */
    private boolean editMode = false;

    public OfflineAdapter(Context context, List<PaperTypeResult.Papers> papers) {
        this.context = context;
        this.papers = papers;
        helper = new PaperDao();
    }

    /**
     * Entering or leaving edit mode clears every check mark, so choices never carry over between
     * sessions. This needs papers to be non-null, since the loop walks it directly.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        for (PaperTypeResult.Papers paper : papers) {
            paper.ischeck = false;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return papers == null ? 0 : papers.size();
    }

    @Override
    public Object getItem(int position) {
        return getPaper(position);
    }

    public PaperTypeResult.Papers getPaper(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfflineHolder holder;
        if (convertView == null) {
            Log.d("VLC/LibVLC/Util", "新建数据项...." + position);
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_offline_item, null);
            holder = new OfflineHolder(convertView);
            convertView.setTag(holder);
        } else {
            Log.d("VLC/LibVLC/Util", "重用数据项...." + position);
            holder = (OfflineHolder) convertView.getTag();
        }

        // Binding goes through the holder, so the click handler always acts on the paper currently
        // shown in this row, even after recycling.
        holder.bind(papers.get(position), position, editMode);

        return convertView;
    }


    /**
     * An inner, non-static class, so onClick can call the enclosing adapter's
     * notifyDataSetChanged.
     */
    private class OfflineHolder implements View.OnClickListener {
        private TextView name;
        private TextView score;
        private TextView time;
        private ImageView delete;
        private int position;
        private PaperTypeResult.Papers paper;

        public OfflineHolder(View itemView) {
            name = (TextView) itemView.findViewById(R.id.tv_name);
            score = (TextView) itemView.findViewById(R.id.tv_score);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            delete = (ImageView) itemView.findViewById(R.id.iv_del);
            delete.setOnClickListener(this);
        }

        /**
         * A null paper leaves the row's previous contents and its stored paper unchanged. For a
         * paper with score 100 and time 90, the row reads "总分：100分" and "时间： 90分钟".
         */
        public void bind(PaperTypeResult.Papers paper, int position, boolean edit) {
            if (paper != null) {
                this.paper = paper;
                this.position = position;
                name.setText(this.paper.item_name);
                score.setText("总分：" + this.paper.score + "分");
                time.setText("时间： " + this.paper.time + "分钟");
                // The icon reflects ischeck: app_choice2_c when checked, app_choice2_n otherwise.
                if (this.paper.ischeck) {
                    delete.setImageResource(R.drawable.app_choice2_c);
                } else {
                    delete.setImageResource(R.drawable.app_choice2_n);
                }

                // GONE rather than INVISIBLE, so the icon takes no space outside edit mode.
                if (edit) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onClick(View view) {
            // Toggles the paper the row was last bound to. The full refresh then redraws the icon
            // from the new flag.
            paper.ischeck = !paper.ischeck;
            notifyDataSetChanged();
        }
    }

}
