/*
 * Shows the current exam's taocan items in a grid that is loaded in the background, with a
 * separate text view shown when there are none. onCreate wires the back button, binds the adapter
 * to the shared taocanList and starts LoadTaocanTask last. That task calls the course taocan list
 * API off the main thread, then on the main thread refills taocanList and switches between the
 * grid and the empty view. Tapping a cell sends a user with no uid to login, and otherwise opens
 * the detail screen with the tapped item.
 */
package com.drarovik.main.course;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.drarovik.main.retrofit.result.CourseTaocanResult;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseTacanAct extends BaseActivity{
        private ImageButton backButton;
        private GridView gridView;
        private TextView emptyView;
        private TaocanAdapter adapter;
        /**
         * Shared by reference with TaocanAdapter and read by the click handler, so showTaocan
         * changes it in place; it stays empty until the task finishes.
         */
        private List<CourseTaocanResult> taocanList = new ArrayList<>();

        @Override
        protected int getContentView() {
            return R.layout.layout_course_tacan_list;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            backButton = (ImageButton) findViewById(R.id.backButton);
            gridView = (GridView) findViewById(R.id.gridView);
            emptyView = (TextView) findViewById(R.id.gv_show);
            backButton.setOnClickListener(new ClickListener() {
                @Override
                protected void onViewClick(View v) {
                    finish();
                }
            });
            adapter = new TaocanAdapter(this, taocanList);
            gridView.setAdapter(adapter);
            // The transparent selector removes the default press highlight on cells.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Not logged in: go to login first
                    if (StringUtils2.isEmpty(App.getUid())) {
                        Intent intent = new Intent(CourseTacanAct.this, LoginAct.class);
                        startActivity(intent);
                    }else {
                        CourseTaocanResult bean = taocanList.get(position);
                        Intent intent = new Intent(CourseTacanAct.this, AuditionDetailsAct.class);
                        // The same detail screen as the banci list is opened, told apart by the
                        // type extra; here the item goes under the key taocan.
                        intent.putExtra("taocan", bean);
                        intent.putExtra("type", "taocan");
                        startActivity(intent);
                    }
                }
            });
            // Started after the adapter and listeners are in place; this screen shows no loading
            // dialog while the task runs.
            new LoadTaocanTask().execute();
        }

    /**
     * Binds each CourseTaocanResult to a recycled grid cell with name, sale price, struck-through
     * total price and picture; the count is zero for a null list.
     */
    class TaocanAdapter extends BaseAdapter{
        private Context context;
        private List<CourseTaocanResult> items;

        public TaocanAdapter(Context context, List<CourseTaocanResult> items) {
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
            TaocanViewHolder vh = null;
            CourseTaocanResult item = items.get(position);
            // A new cell is inflated and its four child views are cached in a holder stored as the
            // view tag; recycled cells reuse it and skip the lookups.
            if (view == null) {
                vh = new TaocanViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.layout_course_taocan_item, null);
                vh.nameView = (TextView) view.findViewById(R.id.tv_cn_name);
                vh.totalPriceView = (TextView) view.findViewById(R.id.tv_total_price);
                vh.salePriceView = (TextView) view.findViewById(R.id.tv_sale_price);
                // This id comes from another module's R class, so the item layout must contain a
                // view with that id for the picture to bind.
                vh.imageView = (ImageView) view.findViewById(com.yyl.videolist.R.id.icon);
                view.setTag(vh);
            } else {
                vh = (TaocanViewHolder) view.getTag();
            }
            vh.nameView.setText(item.DefCnName);
            // Both prices get a ￥ and a space in front, e.g. Sale_Price 99 and Total_Price 199
            // show ￥ 99 next to a struck-through ￥ 199.
            vh.salePriceView.setText("￥ "+item.Sale_Price);
            vh.totalPriceView.setText("￥ "+item.Total_Price);
            // setFlags replaces all paint flags, so anti-aliasing is set again along with
            // strike-through; repeating it on each bind keeps recycled cells consistent.
            vh.totalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            // The placeholder shows until PicPath loads, so a recycled cell does not keep the
            // previous item's picture in the meantime.
            Glide.with(context).load(item.PicPath).diskCacheStrategy(
                    DiskCacheStrategy.ALL).placeholder(R.drawable.holder_pic_shop_deta).into(vh.imageView);
            return view;
        }
        class TaocanViewHolder{
            TextView nameView;
            TextView totalPriceView;
            TextView salePriceView;
            ImageView imageView;
        }
    }
    private class LoadTaocanTask extends AsyncTask<String, Void, List<CourseTaocanResult>> {

        @Override
        protected List<CourseTaocanResult> doInBackground(String... params) {
            return loadTaocan(params);
        }

        @Override
        protected void onPostExecute(List<CourseTaocanResult> taocans) {
            showTaocan(taocans);
        }

        /**
         * Returns the items, or null when the context is missing, the network is down, the API
         * reports failure or anything throws; failures are only logged, and null leads showTaocan
         * to the empty view.
         */
        protected List<CourseTaocanResult> loadTaocan(String... params) {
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
                // CourseTaocanResult array.
                JSONCallback jsonCallback = new APIUtils.RequestBuilder<>(null, CourseTaocanResult[].class).request(getResources(), R.string.api_course_taocan_list_url, parameters, CourseTacanAct.this);
                if (jsonCallback.getSuccess()) {
                    return Arrays.asList((CourseTaocanResult[]) jsonCallback.getData());
                }
                LogUtil.log( "下载网络异常:" + jsonCallback.getMsg());
            } catch (Exception e) {
                LogUtil.error( "异步线程下载数据异常:" + e.getMessage(), e);
            }
            return null;
        }

        protected void showTaocan(List<CourseTaocanResult> taocans) {
            LogUtil.log( "前台数据处理...");
            // Clearing before refilling makes a reload replace rows rather than append them, and a
            // failed load leaves the list empty.
            if (taocanList.size() > 0) {
                taocanList.clear();
            }
            // A null or empty result hides the grid and shows the empty view, and any other result
            // does the reverse, so after each load exactly one of the two is visible.
            if (taocans == null || taocans.size() <= 0) {
                gridView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                taocanList.addAll(taocans);
                emptyView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
            // Redraws from the changed taocanList, which the adapter holds by the same reference.
            adapter.notifyDataSetChanged();
        }
    }
}
