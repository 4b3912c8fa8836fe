/*
 * Shows the current exam's banci entries in a list that is loaded in the background and drawn
 * through an inner adapter, and opens a detail screen for a tapped entry. onCreate wires the views
 * and binds the adapter to the shared banciList. It then shows a loading dialog and starts
 * LoadBanciTask. That task calls the course banci list API off the main thread, then on the main
 * thread dismisses the dialog, refills banciList and tells the adapter to redraw. An order icon,
 * visible only when App.orderEnabled is set, leads either to login or to the order center.
 */
package com.drarovik.main.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.main.activity.AuditionDetailsAct;
import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.OrderCenterAct;
import com.drarovik.main.retrofit.result.CourseBanciResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.NonScrollListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class CourseShiftAct extends BaseActivity{
        private ImageButton backButton;
        private NonScrollListView listView;
        private BanciAdapter adapter;
        /**
         * Shared by reference with the adapter and read by the item click handler, so it must be
         * changed in place with clear and addAll, never replaced; it stays empty until
         * LoadBanciTask finishes.
         */
        private List<CourseBanciResult> banciList = new ArrayList<>();
        private ImageView orderIcon;
        @Override
        protected int getContentView() {
            return R.layout.layout_course_shift;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            backButton = (ImageButton)findViewById(R.id.backButton);
            listView = (NonScrollListView) findViewById(R.id.listView);
            orderIcon = (ImageView) findViewById(R.id.iv_order);
            // GONE hides the icon and frees its space; the click listener below is attached either
            // way.
            if(App.orderEnabled){
                orderIcon.setVisibility(View.VISIBLE);
            }else{
                orderIcon.setVisibility(View.GONE);
            }
            // The adapter is bound before the task starts, so when the task refills banciList a
            // notifyDataSetChanged call is enough to redraw.
            adapter = new BanciAdapter(this, banciList);
            listView.setAdapter(adapter);
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            // The dialog stays up until showBanci dismisses it, and showBanci runs on every task
            // outcome, including a null result.
            LoadingDialogUtil.getInstance().show(CourseShiftAct.this, getString(R.string.tips_list));
            new LoadBanciTask().execute();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position indexes straight into banciList, which matches the row order
                    // because the adapter reads that same list.
                    CourseBanciResult bean = banciList.get(position);
                    Intent intent = new Intent(CourseShiftAct.this,AuditionDetailsAct.class);
                    // The detail screen gets the whole item under the key banci plus the type
                    // banci, so CourseBanciResult has to be something an Intent extra can carry.
                    intent.putExtra("banci", bean);
                    intent.putExtra("type","banci");
                    startActivity(intent);
                }
            });
            backButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    finish();
                }
            });
            orderIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Not logged in: go to login first
                    if(StringUtils2.isEmpty(App.getUid())){
                        Intent intent = new Intent(CourseShiftAct.this,LoginAct.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(CourseShiftAct.this, OrderCenterAct.class);
                        startActivity(intent);
                    }
                }
            });
        }

    /**
     * Binds each CourseBanciResult to a recycled row with name, price and picture; the count is
     * zero when items is null, so a missing list shows no rows instead of failing.
     */
    class BanciAdapter extends BaseAdapter{
        private Context context;
        private List<CourseBanciResult> items;
        public BanciAdapter(Context context, List<CourseBanciResult> items){
            this.context = context;
            this.items = items;
        }
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            BanciViewHolder vh = null;
            CourseBanciResult item = items.get(position);
            // A new row is inflated and its three child views are cached in a holder stored as the
            // view tag; recycled rows reuse that holder and skip the lookups.
            if(view == null){
                vh = new BanciViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.layout_course_banci_item, null);
                vh.nameView = (TextView)view.findViewById(R.id.tv_name);
                vh.priceView = (TextView)view.findViewById(R.id.tv_price);
                vh.imageView = (ImageView)view.findViewById(R.id.iv_image);
                view.setTag(vh);
            }else{
                vh = (BanciViewHolder)view.getTag();
            }
            vh.nameView.setText(item.SCName);
            // The price gets a ￥ and a space in front, e.g. Price 99 shows as ￥ 99.
            vh.priceView.setText("￥ "+item.Price);
            // Glide caches both the source and the transformed image on disk (ALL); because the
            // load runs on every bind, a recycled row picks up the new item's picture.
            Glide.with(context).load(item.PicPath).diskCacheStrategy(
                    DiskCacheStrategy.ALL).into(vh.imageView);
            return view;
        }
        class BanciViewHolder{
            TextView nameView;
            TextView priceView;
            ImageView imageView;
        }
    }
    private class LoadBanciTask extends AsyncTask<String, Void, List<CourseBanciResult>> {
        /**
         * Holds the server message when the API reports failure; it is written on the worker
         * thread and read later in showBanci, and a blank value means no toast.
         */
        private String errorMessage="";
        @Override
        protected List<CourseBanciResult> doInBackground(String... params) {
            // Runs on a worker thread; execute is called with no arguments, so params is empty and
            // loadBanci ignores it.
            return loadBanci(params);
        }

        @Override
        protected void onPostExecute(List<CourseBanciResult> banciList) {
            // Runs on the main thread, where changing the views and the adapter's list is allowed.
            showBanci(banciList);
        }

        /**
         * Returns the fetched items, or null when the app context is missing, the network is down,
         * the API reports failure or anything throws; each failure is logged, and only an API
         * failure sets errorMessage for a toast.
         */
        protected List<CourseBanciResult> loadBanci(String... params) {
            try {
                LogUtil.log( "异步线程下载数据...");
                App app = (App) getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    LogUtil.log( "获取上下文失败或网络不可用!");
                    return null;
                }
                Map<String, Object> parameters = new HashMap<>();
                // The only request parameter is the current exam id, under the key examid.
                parameters.put("examid", App.getExamId());
                // The request completes on this worker thread and its data is parsed as a
                // CourseBanciResult array.
                JSONCallback jsonCallback = new APIUtils.RequestBuilder<>(null, CourseBanciResult[].class)
                        .request(getResources(), R.string.api_course_banci_list_url, parameters, CourseShiftAct.this);
                if (jsonCallback.getSuccess()) {
                    // Arrays.asList gives a fixed-size view of the array, which is enough because
                    // showBanci only copies it into banciList.
                    return  Arrays.asList((CourseBanciResult[]) jsonCallback.getData());
                }
                errorMessage = jsonCallback.getMsg();
                LogUtil.log( "下载网络异常:" + jsonCallback.getMsg());
            } catch (Exception e) {
                LogUtil.error( "异步线程下载数据异常:" + e.getMessage(), e);
            }
            return null;
        }

        protected void showBanci(List<CourseBanciResult> loaded) {
            LogUtil.log( "前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            // A non-blank API error is shown as a toast before the list is refilled.
            if (StringUtils.isNotBlank(errorMessage)) ToastUtil.show("" + errorMessage);
            // The list is cleared on every outcome, so a failed load shows an empty list rather
            // than stale rows; the empty branch below adds nothing.
            banciList.clear();
            if (loaded == null || loaded.size() <= 0) {
            } else {
                banciList.addAll(loaded);
            }
            adapter.notifyDataSetChanged();

        }
    }
}
