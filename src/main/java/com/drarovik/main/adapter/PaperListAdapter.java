/*
 * Lists papers with name, score, time and a download icon, and saves a paper's content to local
 * storage when its icon is tapped. Each row's PaperViewHolder keeps the paper it last bound and
 * handles its icon tap; if PaperDao has no record of that paper, it shows a loading dialog and
 * starts DownloadPaperTask. The task fetches the paper's homework items from the API off the main
 * thread, saves them through ChapterHomeworkDao and records the paper in PaperDao. Back on the
 * main thread it dismisses the dialog and either refreshes the list so the icon changes or shows a
 * toast. showDownload controls whether any icon is visible.
 */
package com.drarovik.main.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.data.ChapterHomeworkDao;
import com.drarovik.main.data.PaperDao;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.ChapterHomeworkResult;
import com.drarovik.main.retrofit.result.PaperTypeResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaperListAdapter extends BaseAdapter {

    /**
     * Stores downloaded homework items under the paper_id they belong to.
     */
    private ChapterHomeworkDao chapterStore;

    public PaperListAdapter(Context context, List<PaperTypeResult.Papers> papers) {
        this.context = context;
        this.papers = papers;
        downloadStore = new PaperDao();
        chapterStore = new ChapterHomeworkDao();
    }
    /**
     * @return 获取 showDownload
     */
    public boolean isShowDownload() {
        return showDownload;
    }

    /**
     * @param showDownload 设置 showDownload
     */
    public void setShowDownload(boolean showDownload) {
        // Refreshes at once, so every visible row shows or hides its icon.
        this.showDownload = showDownload;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return papers == null ? 0 : papers.size();
    }

    @Override
    public Object getItem(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PaperViewHolder holder = null;
        Log.d("", position + "");
        if (convertView == null) {
            Log.d("", position + "");
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_simulation_item, null);
            holder = new PaperViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            Log.d("", position + "");
            holder = (PaperViewHolder) convertView.getTag();
        }
        // bind runs for every row shown, so a recycled holder is repointed to the paper at this
        // position.
        holder.bind(papers.get(position), position, showDownload);
        return convertView;
    }

    private Context context;
    private List<PaperTypeResult.Papers> papers;
    private PaperDao downloadStore;
    private boolean showDownload = false;

    private class PaperViewHolder implements View.OnClickListener {
        public PaperViewHolder(View view) {
            Log.d("ViewHolder", "");
            nameView = (TextView) view.findViewById(R.id.tv_name);
            scoreView = (TextView) view.findViewById(R.id.tv_score);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            downloadIcon = (ImageView) view.findViewById(R.id.iv_xiazai);
            // The listener is attached once per holder and reads the holder's current paper field,
            // so it follows each rebind.
            downloadIcon.setOnClickListener(this);
        }

        public void bind(PaperTypeResult.Papers paper, int pos, boolean showDownload) {
            Log.d("ViewHolder", "加载数据...是吗");
            // A null paper leaves the row showing whatever it last held.
            if (paper != null) {
                this.paper = paper;
                this.position = pos;
                this.nameView.setText(this.paper.item_name);
                this.scoreView.setText("" + this.paper.score + "");
                this.timeView.setText("" + this.paper.time + "");
                // Download state is read from PaperDao on every bind, so after a download a
                // refresh is enough to switch the icon.
                if (downloadStore.isPaperExists(this.paper.paper_id)) {
                    downloadIcon.setImageResource(R.drawable.app_choice2_c);
                } else {
                    downloadIcon.setImageResource(R.drawable.iv_homework_icon3);
                }
                if (showDownload) {
                    this.downloadIcon.setVisibility(View.VISIBLE);
                } else {
                    this.downloadIcon.setVisibility(View.GONE);
                }
            }
        }

        private PaperTypeResult.Papers paper;
        private TextView nameView;
        private TextView timeView;
        private TextView scoreView;
        private ImageView downloadIcon;
        private int position;

        @Override
        public void onClick(View v) {

            // Tapping a paper that is already stored does nothing.
            if (!downloadStore.isPaperExists(this.paper.paper_id)) {
                LoadingDialogUtil.getInstance().show(context, context.getString(R.string.tips_download));
                new DownloadPaperTask().execute(this.paper);
            }

        }

    }

    /**
     * Its result string is also the success signal: only the exact save message means the data was
     * stored, and every failure path returns an empty string.
     */
    class DownloadPaperTask extends AsyncTask<PaperTypeResult.Papers, Integer, String> {
        @Override
        protected String doInBackground(PaperTypeResult.Papers... params) {
            return downloadPaper(params);
        }

        protected String downloadPaper(PaperTypeResult.Papers... params) {
            String result = "";
            try {
                App app = (App) context.getApplicationContext();
                // A logged-out user gets an empty result and nothing is requested.
                if (!app.isLogin()) {
                    Log.e("", "");
                    return result;
                }

                // The request sends the user id as uid and the paper's paper_id as id.
                final Map<String, Object> map = new HashMap<>();
                map.put("uid", App.getUid());
                map.put("id", params[0].paper_id);
                APIUtils.RequestBuilder<ChapterHomeworkResult[]> builder
                        = new APIUtils.RequestBuilder<ChapterHomeworkResult[]>
                        (null, ChapterHomeworkResult[].class);
                // The response is read right after this call returns, so it runs on the task's
                // background thread.
                JSONCallback<ChapterHomeworkResult[]> callback = builder.
                        request(context.getResources(), R.string.api_paper_home_url, map, context);
                // An unsuccessful response or an empty array returns an empty result, with nothing
                // saved.
                if (callback.getSuccess()) {
                    List<ChapterHomeworkResult> chapterHomeWorkList = Arrays.asList(callback.
                            getData());
                    if (chapterHomeWorkList == null || Arrays.asList(callback.
                            getData()).size() <= 0) {
                        return result;
                    }
                } else {
                    return result;
                }
                // Items are saved before the paper is recorded, so a paper is only marked as
                // downloaded once its items are stored; if saving throws, the catch below leaves
                // it unmarked.
                chapterStore.saveWords(Arrays.asList(callback.
                        getData()), params[0].paper_id);
                downloadStore.insertPaper(params[0]);
                result = "保存到数据库成功";
            } catch (Exception ex) {
                // Any exception is logged and the result stays empty, since it is only assigned
                // after both saves.
                Log.e("", "" + ex.getMessage(), ex);
            }
            return result;

        }

        @Override
        protected void onPostExecute(String msg) {
            //更新视图
            this.showResult(msg);
        }

        /**
         * Runs on the main thread; the dialog is dismissed whatever the outcome.
         */
        protected void showResult(String msg) {
            Log.d("", "前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            if ("保存到数据库成功".equals(msg)) {
                // Refreshing redraws the row, whose icon now shows the paper as downloaded; any
                // other message is passed to ToastUtil.show.
                notifyDataSetChanged();
            } else {
                ToastUtil.show(msg);
            }
        }


    }

}
