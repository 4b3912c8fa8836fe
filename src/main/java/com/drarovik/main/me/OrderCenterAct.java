/*
 * Shows the user's order center: a two-way switch picks between a panel of orders shown in a
 * ViewPager page and a panel listing courses grouped by store in a checkable expandable list.
 * LoadOrdersTask fetches orders on a background thread, then rebuilds storeList and groups (course
 * lists keyed by store id), refreshes the adapter and rebuilds the pager. The adapter reports
 * checkbox changes through onGroupChecked and onChildChecked, which update the select-all box and
 * call calcTotalPrice. calcTotalPrice is the single place that derives selectedCount, mtotalPrice,
 * detailids and mauditionList, which the order button and DeleteOrderTask then read. Edit mode
 * swaps the order button and price for a delete button, and a confirmed order (request 101
 * returning RESULT_OK) clears the selection and reloads.
 */
package com.drarovik.main.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.adapter.FragmentListAdapter;
import com.drarovik.main.adapter.StoreExpandableAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.ProductItem;
import com.drarovik.main.retrofit.StoreInfo;
import com.drarovik.main.retrofit.result.AuditionDetailsResult;
import com.drarovik.main.retrofit.result.OrdersListResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * OrderCenterAct
 * 订单中心
 */
public class OrderCenterAct extends BaseActivity implements StoreExpandableAdapter.OnCheckChangeListener {
    /**
     * Shown together with llSwitchOff and tvEditor only while type is "0".
     */
    private LinearLayout offOrderPanel;
    /**
     * Shown only while type is "1".
     */
    private LinearLayout onPanel;
    private TextView btnSwitchOff;
    private TextView btnSwitchOn;
    private ScrollView llSwitchOff;
    /**
     * Groups are the storeList entries and children are each store's list in groups.
     */
    private ExpandableListView listView;
    private StoreExpandableAdapter adapter;
    private CheckBox allCheckBox;
    private TextView tvEditor;//编辑
    private TextView tvAddOrder;//生成订单
    private TextView tvPrice;//价格
    /**
     * Visible only in edit mode, in place of tvAddOrder and llPrice.
     */
    private ImageView tvDeleteCart;// 选中的课程信息，然后点击删除的时候用
    private LinearLayout llPrice;
    private LinearLayout emptyView;
    /**
     * Gets a new adapter holding one OrderFragment after each load.
     */
    private ViewPager pager;
    /**
     * Rebuilt on every delete click that has a selection.
     */
    private AlertDialog deleteDialog;
    /**
     * 是否是编辑模式
     */
    private boolean isEditModel = false;

    /**
     * 获取的订单信息
     */
    private List<OrdersListResult> mmOrderList = new ArrayList<>();
    /**
     * 获取的店铺列表信息
     */
    private List<StoreInfo> storeList = new ArrayList<>();


    /**
     * 获取的课程列表信息
     */
    private Map<String, List<ProductItem>> groups = new HashMap<>();
    /**
     * 订单类型，由切换按钮设置为 0 或 1
     */
    private String type = "1";
    /**被选中的要删除或者生成订单的课程id **/
    private String detailids = "";
    /**
     * 生成订单时的总价格
     */
    private double mtotalPrice = 0.00;
    /**
     * 被选中的数量
     */
    private int selectedCount = 0;
    /**
     * 被选中要生成订单的课程信息
     */
    private List<AuditionDetailsResult> mauditionList = new ArrayList<>();
    /**
     * 删除成功后要从列表移除的店铺信息
     **/
    private List<StoreInfo> mDeleteStores;

    /**
     * Binds the views, sets the starting panel from type, wires the click handlers, attaches the
     * adapter and starts the first load. Later loads clear and refill storeList and groups in
     * place rather than assigning new lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvEditor = (TextView) findViewById(R.id.tv_editor);
        btnSwitchOff = (TextView) findViewById(R.id.btn_switch_off);
        llSwitchOff = (ScrollView) findViewById(R.id.ll_switch_off);
        btnSwitchOn = (TextView) findViewById(R.id.btn_switch_on);
        onPanel = (LinearLayout) findViewById(R.id.ll_switch_on);
        offOrderPanel = (LinearLayout) findViewById(R.id.tv_yj_order);

        listView = (ExpandableListView) findViewById(R.id.listView);
        tvAddOrder = (TextView) findViewById(R.id.tv_add_order);
        tvDeleteCart = (ImageView) findViewById(R.id.tv_detas);
        llPrice = (LinearLayout) findViewById(R.id.ll_price);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        allCheckBox = (CheckBox) findViewById(R.id.all_checkBox);
        emptyView = (LinearLayout) findViewById(R.id.layout_empty_shopcart);
        pager = (ViewPager) findViewById(R.id.mypager);
        // The pager has no adapter yet; one is set in LoadOrdersTask.onPostExecute.
        pager.setCurrentItem(0);

        // type starts as "1", so a new screen shows the "1" panel and hides the edit toggle; type
        // is read only here, and the switch handlers below set visibility themselves.
        if ("1".equals(type)) {
            tvEditor.setVisibility(View.GONE);
            onPanel.setVisibility(View.VISIBLE);
            offOrderPanel.setVisibility(View.GONE);
            llSwitchOff.setVisibility(View.GONE);

        } else {
            offOrderPanel.setVisibility(View.VISIBLE);
            onPanel.setVisibility(View.GONE);
            tvEditor.setVisibility(View.VISIBLE);
            llSwitchOff.setVisibility(View.VISIBLE);

        }
        // Selecting "0" shows the off panel and the edit toggle; isEditModel is left as it was.
        btnSwitchOff.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                btnSwitchOff.setTextColor(getResources().getColor(R.color.red1));
                btnSwitchOff.setBackgroundResource(R.drawable.me_switch_right_bg_style);
                btnSwitchOn.setTextColor(Color.WHITE);
                btnSwitchOn.setBackgroundColor(Color.TRANSPARENT);

                type = "0";
                onPanel.setVisibility(View.GONE);
                tvEditor.setVisibility(View.VISIBLE);
                offOrderPanel.setVisibility(View.VISIBLE);
                llSwitchOff.setVisibility(View.VISIBLE);
            }
        });
        // Mirror of the handler above for "1"; it hides tvEditor but does not leave edit mode, so
        // the delete and order buttons keep their last state.
        btnSwitchOn.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                btnSwitchOn.setTextColor(getResources().getColor(R.color.red1));
                btnSwitchOn.setBackgroundResource(R.drawable.me_switch_left_bg_style);
                btnSwitchOff.setTextColor(Color.WHITE);
                btnSwitchOff.setBackgroundColor(Color.TRANSPARENT);

                type = "1";
                tvEditor.setVisibility(View.GONE);
                onPanel.setVisibility(View.VISIBLE);

                offOrderPanel.setVisibility(View.GONE);
                llSwitchOff.setVisibility(View.GONE);
            }
        });
        tvEditor.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // updateEditModel only swaps views; no selection is cleared when entering or
                // leaving edit mode.
                isEditModel = !isEditModel;//切换
                updateEditModel();
            }
        });


        // A plain click listener: the CheckBox has already flipped before onClick runs, so
        // selectAll reads the new checked state.
        allCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        tvAddOrder.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // selectedCount is set by calcTotalPrice; with nothing checked only a toast is
                // shown.
                if (selectedCount == 0) {
                    ToastUtil.show("请选择要支付的课程");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "1");
                    bundle.putString("detailid", detailids);
                    // The total is passed as text, e.g. 150.5 + "" gives "150.5".
                    bundle.putString("mtotalPrice", mtotalPrice + "");
                    // The cast holds because mauditionList is an ArrayList, which implements
                    // Serializable.
                    bundle.putSerializable("audition", (Serializable) mauditionList);
                    // Request code 101 is the one onActivityResult checks before reloading.
                    openActivityResult(ConfirmOrderAct.class, bundle, 101);

                }
            }
        });
        tvDeleteCart.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // This check guarantees deleteSelected runs with at least one checked course, so
                // its id string is never empty.
                if (selectedCount == 0) {
                    ToastUtil.show("请选择要删除的课程");
                } else {
                    deleteDialog = new AlertDialog.Builder(OrderCenterAct.this)
                            .create();

                    deleteDialog.setMessage("确认要删除该课程吗?");
                    deleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletion runs only on the positive button; the negative button does
                            // nothing beyond the dialog closing.
                            deleteSelected();
                        }
                    });
                    deleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    deleteDialog.show();
                }
            }
        });

        // setListener makes this activity receive the group and child checkbox callbacks.
        adapter = new StoreExpandableAdapter(storeList, groups, OrderCenterAct.this);
        adapter.setListener(OrderCenterAct.this);
        // A null group indicator removes the built-in expand arrow.
        listView.setGroupIndicator(null);// 去掉自带的向下箭头
        listView.setAdapter(adapter);

        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });


        //加载数据
        LoadingDialogUtil.getInstance().show(OrderCenterAct.this, "玩命加载中。。。");
        // Started after the adapter is attached, because onPostExecute calls
        // adapter.notifyDataSetChanged.
        new LoadOrdersTask().execute();

    }

    /**
     * 刷新编辑模式
     */
    private void updateEditModel() {
        // Edit mode hides ordering and the price and shows delete; resetState sets the same views
        // for the non-edit case directly.
        if (isEditModel) {
            tvAddOrder.setVisibility(View.GONE);
            tvDeleteCart.setVisibility(View.VISIBLE);
            llPrice.setVisibility(View.GONE);
            tvEditor.setText("完成");
        } else {
            tvAddOrder.setVisibility(View.VISIBLE);
            tvDeleteCart.setVisibility(View.GONE);
            llPrice.setVisibility(View.VISIBLE);
            tvEditor.setText("编辑");
        }
    }

    /**
     * 刷新空图标
     */
    private void refreshEmptyState() {
        // 显示购物车状态刷新
        boolean flag = false;
        // Counts every course across all stores. As a side effect each store's chosen flag is set
        // to the select-all box's state. Example: stores with 3 and 0 courses give count 3, so the
        // list stays visible. Each store needs an entry in groups; every store added in
        // LoadOrdersTask gets one.
        int count = 0;
        // 店铺数量
        int storeCount = storeList.size();
        for (int i = 0; i < storeCount; i++) {
            StoreInfo store = storeList.get(i);
            store.setChoosed(allCheckBox.isChecked());
            List<ProductItem> goods = groups.get(store.getId());
            for (ProductItem good : goods) {
                // 商品数量
                count++;
            }
        }
        /**count 所有的课程数量
         * flag true 还有数据
         * flag false 没数据
         * */
        if (count == 0) {
            flag = false;
        } else {
            flag = true;
        }

        // 控制显示列表，暂无课程
        if (!flag) {
            // No courses at all: resetState leaves edit mode, zeroes the selection and shows the
            // empty view.
            resetState();
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 清空
     */
    private void resetState() {

        // Sets isEditModel without calling updateEditModel, so the view changes are repeated here;
        // mauditionList is not cleared.
        isEditModel = false;
        tvAddOrder.setVisibility(View.VISIBLE);
        tvDeleteCart.setVisibility(View.GONE);
        llPrice.setVisibility(View.VISIBLE);
        tvEditor.setText("编辑");
        allCheckBox.setChecked(false);
        mtotalPrice = 0.00;
        selectedCount = 0;
        detailids = "";
        // Double concatenation prints "0.0", so the label reads "￥0.0".
        tvPrice.setText("￥" + mtotalPrice);
        tvAddOrder.setText("生成订单");

        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }


    /**
     * 删除选中的课程，并调用接口删除对应的课程detailids
     */
    public void deleteSelected() {
        // Builds a comma-separated string of the chosen store ids followed by each checked course.
        // Checked courses are removed from their group lists at once, before the server answers.
        // Chosen stores are kept in mDeleteStores and removed only after a successful delete.
        StringBuilder sb = new StringBuilder();
        mDeleteStores = new ArrayList<>();
        for (int i = 0; i < storeList.size(); i++) {
            StoreInfo store = storeList.get(i);
            if (store.isChoosed()) {
                mDeleteStores.add(store);
                sb.append(store.getId()).append(",");
            }

            List<ProductItem> goods = groups.get(store.getId());
            List<ProductItem> toBeDeleteGoods = new ArrayList<>();
            for (int j = 0; j < goods.size(); j++) {
                if (goods.get(j).isChecked()) {
                    toBeDeleteGoods.add(goods.get(j));
                    sb.append(goods.get(j)).append(",");
                }
            }
            // Removal happens after the inner loop so the index-based scan is not disturbed.
            goods.removeAll(toBeDeleteGoods);
        }

        // Drops the trailing comma, e.g. "0,a," becomes "0,a".
        String ids = sb.toString().substring(0, sb.length() - 1);
        // The string is passed as the task argument; doInBackground sends the detailids field set
        // by calcTotalPrice.
        new DeleteOrderTask().execute(ids);
    }

    /**
     * Applies the store's new state to every course in it, then recomputes the select-all box.
     * isAllCheck reads each store's chosen flag, which this method does not set itself.
     */
    @Override
    public void onGroupChecked(int groupPosition, boolean isChecked) {
        StoreInfo store = storeList.get(groupPosition);
        List<ProductItem> goods = groups.get(store.getId());
        for (int i = 0; i < goods.size(); i++) {
            goods.get(i).setChecked(isChecked);
        }
        if (isAllCheck())
            allCheckBox.setChecked(true);
        else
            allCheckBox.setChecked(false);
        // The refresh comes before calcTotalPrice, which may in turn switch to the empty view.
        adapter.notifyDataSetChanged();

        calcTotalPrice();
    }

    /**
     * 是不是全选
     *
     * @return 所有店铺都被选中时为 true
     */
    private boolean isAllCheck() {

        // With no stores the loop never runs and the result is true.
        for (StoreInfo group : storeList) {
            if (!group.isChoosed())
                return false;
        }

        return true;
    }

    @Override
    public void onChildChecked(int groupPosition, int childPosition, boolean isChecked) {
        // Marks the store chosen only when every course in it now matches the new state and that
        // state is checked. Example: three courses, two checked and the third just checked gives
        // chosen; unchecking any course leaves the store unchosen either way.
        StoreInfo store = storeList.get(groupPosition);
        List<ProductItem> goods = groups.get(store.getId());
        int j;
        boolean isStoreChecked = true;
        for (j = 0; j < goods.size(); j++) {
            if (goods.get(j).isChecked() != isChecked) {
                isStoreChecked = false;
                break;
            }
        }
        if (isStoreChecked)
            store.setChoosed(isChecked);
        else
            store.setChoosed(false);

        if (isAllCheck())
            allCheckBox.setChecked(true);
        else
            allCheckBox.setChecked(false);
        adapter.notifyDataSetChanged();

        calcTotalPrice();
    }

    /**
     * 全选
     */
    private void selectAll() {
        // Copies the select-all state onto every store and every course, then recomputes the
        // totals.
        for (int i = 0, groupCount = storeList.size(); i < groupCount; i++) {
            StoreInfo group = storeList.get(i);
            group.setChoosed(allCheckBox.isChecked());
            List<ProductItem> children = groups.get(group.getId());
            for (int j = 0; j < children.size(); j++) {
                children.get(j).setChecked(allCheckBox.isChecked());
            }
        }
        adapter.notifyDataSetChanged();
        calcTotalPrice();
    }


    /**
     * Rebuilds the whole selection from scratch on each call. Example: two checked courses priced
     * 100 and 50.5 with detail ids 7 and 9 give count 2, total 150.5, detailids "7,9" and the
     * button text "生成订单(2)". mauditionList is cleared and refilled with one entry per checked
     * course.
     */
    private void calcTotalPrice() {
        double totalPrice = 0.00;
        int count = 0;
        detailids = "";
        if (mauditionList.size() > 0) {
            mauditionList.clear();
        }
        for (int i = 0, groupCount = storeList.size(); i < groupCount; i++) {
            StoreInfo group = storeList.get(i);
            List<ProductItem> children = groups.get(group.getId());
            for (int j = 0; j < children.size(); j++) {
                ProductItem course = children.get(j);
                if (course.isChecked()) {
                    count++;
                    totalPrice += course.getPrice();
                    detailids += course.getDetailId() + ",";
                    AuditionDetailsResult audition = new AuditionDetailsResult();
                    // Fields that ProductItem does not carry are set to empty strings.
                    audition.SCID = "";
                    audition.PicPath = course.getPicPath();
                    audition.SCName = course.getName();
                    audition.SubID = "";
                    audition.ListenID = "";
                    audition.Price = course.getPrice()+"";
                    audition.ClassNum = course.getClassNum();
                    audition.TeachName = "";
                    audition.last_time = "";
                    audition.Desc = "";
                    audition.type = "";


                    mauditionList.add(audition);
                }
            }
        }
        // Strips the trailing comma left by the loop; with nothing checked detailids stays "".
        if (detailids.endsWith(",")) {
            detailids = detailids.substring(0, detailids.length() - 1);
        }

        mtotalPrice = totalPrice;
        selectedCount = count;
        tvPrice.setText("￥" + totalPrice);
        tvAddOrder.setText("生成订单(" + count + ")");

        // With nothing checked, refreshEmptyState switches to the empty view only if no courses
        // exist at all; otherwise it just copies the select-all state onto every store.
        if (count == 0)
            refreshEmptyState();//清空
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tasks hold references to this activity; one that finishes after the screen is left
        // stops before it uses the cleared lists and the null adapter.
        adapter = null;
        groups.clear();
        storeList.clear();
        mauditionList.clear();
        mtotalPrice = 0.00;
        selectedCount = 0;
        detailids = "";
    }


    /**
     * 加载订单列表
     */
    private class LoadOrdersTask extends AsyncTask<String, Void, List<OrdersListResult>> {
        /**
         * Runs the request synchronously on the background thread with the user's uid. No network,
         * a failed response or any exception all yield null, which onPostExecute treats the same
         * as an empty result.
         */
        @Override
        protected List<OrdersListResult> doInBackground(String... params) {
            List<OrdersListResult> result = null;
            try {
                App app = (App) getApplicationContext();
                if (!app.isNetworkAvailable()) {
                    Log.e("AsyncOrderList", "网络不可用!");
                    return null;
                }
                Map<String, Object> requestParameters = new HashMap<String, Object>();
                requestParameters.put("uid", App.getUid());

                JSONCallback<OrdersListResult[]> callback = new APIUtils.RequestBuilder<OrdersListResult[]>(null, OrdersListResult[].class)
                        .request(getResources(), R.string.api_me_order_list_url, requestParameters, OrderCenterAct.this);
                /**返回数据**/
                if (callback.getSuccess()) {
                    // Arrays.asList gives a fixed-size list; onPostExecute copies it into
                    // mmOrderList with addAll.
                    result = Arrays.asList(callback.getData());
                } else {
                    Log.e("AsyncOrderList", callback.getSuccess() + "/" + callback.getMsg());
                }
            } catch (Exception e) {
                Log.e("AsyncOrderList", "获取订单异常:" + e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<OrdersListResult> orders) {
            // The loading dialog is dismissed before the finishing check, so it does not stay up
            // after the screen is left.
            LoadingDialogUtil.getInstance().dismiss();
            if (isFinishing()) {
                return;
            }

            Log.d("AsyncOrderList", "前台数据处理...");
            // 处理结果
            if (orders != null && orders.size() > 0) {
                if(mmOrderList.size()>0){
                    mmOrderList.clear();
                }
                mmOrderList.addAll(orders);
                // Only the first order's taocan and classs lists are read. If both are null, the
                // previous storeList and groups are kept.
                if(orders.get(0).taocan != null || orders.get(0).classs != null){
                    // 清除原结果
                    if (storeList.size() > 0)
                        storeList.clear();
                    if (groups.size() > 0)
                        groups.clear();

                if(orders.get(0).taocan != null){
                    List<ProductItem> taocans = new ArrayList<>();
                    // Store ids are "0" for taocan and "1" for classs; courses get ids like "0-2"
                    // (store id, then position).
                    storeList.add(new StoreInfo("0", "套餐班级"));
                    for (int i = 0; i < orders.get(0).taocan.size(); i++) {
                        // Double.valueOf parses each price string into the double that
                        // calcTotalPrice sums.
                        taocans.add(new ProductItem("0-" + i, orders.get(0).taocan.get(i).proname, Double.valueOf(orders.get(0).taocan.get(i).price), orders.get(0).taocan.get(i).picpath, orders.get(0).taocan.get(i).detailid, orders.get(0).taocan.get(i).classnum, orders.get(0).taocan.get(i).EndDate));
                    }
                    groups.put(storeList.get(0).getId(), taocans);
                }

                if(orders.get(0).classs != null){
                    List<ProductItem> classes = new ArrayList<>();
                    storeList.add(new StoreInfo("1", "单科班级"));
                    for (int i = 0; i < orders.get(0).classs.size(); i++) {
                        classes.add(new ProductItem("1-" + i, orders.get(0).classs.get(i).proname, Double.valueOf(orders.get(0).classs.get(i).price), orders.get(0).classs.get(i).picpath, orders.get(0).classs.get(i).detailid, orders.get(0).classs.get(i).classnum, orders.get(0).classs.get(i).EndDate));
                    }
                    // The classs store sits at index 1 when a taocan store was added before it,
                    // and at index 0 otherwise; both branches key the list by id "1".
                    if(orders.get(0).taocan != null){
                        groups.put(storeList.get(1).getId(), classes);
                    }else{
                        groups.put(storeList.get(0).getId(), classes);
                    }
                }
                // 更新列表
                adapter.notifyDataSetChanged();

                // 展开所有组
                for (int i = 0; i < adapter.getGroupCount(); i++)
                    listView.expandGroup(i);
                }
            }
            // Runs even when the result was null, so an empty storeList leads to the empty view.
            refreshEmptyState();

            // Each load builds a new pager adapter holding one OrderFragment over the shared
            // mmOrderList.
            List<Fragment> fragments = new ArrayList<>();
            fragments.add(new OrderFragment(mmOrderList));

            FragmentListAdapter fragerpager = new FragmentListAdapter(getSupportFragmentManager(), fragments);
            // The offscreen limit equals the fragment count, here 1.
            pager.setOffscreenPageLimit(fragments.size());
            pager.setAdapter(fragerpager);

        }
    }

    /**
     * Asks the server to delete the selected courses and, on success, clears the selection
     * locally.
     */
    private class DeleteOrderTask extends AsyncTask<String, Void, Boolean> {
       /**
        * Set on the background thread and read in onPostExecute; it stays empty when there is no
        * network or the request throws.
        */
       private String errorMsg = "";

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result = false;
            try {
                Log.d("AsyncDel", "异步线程下载数据...");
                // Uses the App singleton instead of the activity to get the application context.
                App app = (App) App.getInstance().getApplicationContext();
                if (app == null || !app.isNetworkAvailable()) {
                    Log.d("AsyncDel", "获取上下文失败或网络不可用!");
                    return false;
                }
                Map<String, Object> requestParameters = new HashMap<String, Object>();
                // detailids holds the checked courses' detail ids joined by commas, as built in
                // calcTotalPrice.
                requestParameters.put("detailid", detailids);

                JSONCallback<Boolean> callback = new APIUtils.RequestBuilder<Boolean>(null, Boolean.class)
                        .request(getResources(), R.string.api_del_order, requestParameters, OrderCenterAct.this);
                if (callback.getSuccess()) {
                    // true only when the server reports success; every other path returns false.
                    result = callback.getSuccess();
                } else {
                    errorMsg = callback.getMsg();
                    Log.e("AsyncDel", "下载网络异常:" + callback.getMsg());
                }

            } catch (Exception e) {
                Log.e("AsyncDel", "删除未开通订单异常:" + e.getMessage(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (isFinishing()) {
                return;
            }
            // Courses were already removed from groups in deleteSelected, so only the chosen
            // stores are removed here before the selection is zeroed. refreshEmptyState then shows
            // the empty view if no courses remain.
            if (result) {
                Log.d("AsyncDel", "刪除...." + String.valueOf(mDeleteStores));
                storeList.removeAll(mDeleteStores);
                mtotalPrice = 0.00;
                selectedCount = 0;
                detailids = "";
                tvPrice.setText("￥" + mtotalPrice);
                tvAddOrder.setText("生成订单(" + selectedCount + ")");
                refreshEmptyState();
                adapter.notifyDataSetChanged();

            } else {
                ToastUtil.show(errorMsg);
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 comes from the order button. The selection and lists are cleared before the
        // reload so that calcTotalPrice and the delete path start from nothing.
        if (resultCode == RESULT_OK && requestCode == 101) {

            //加载数据
            LoadingDialogUtil.getInstance().show(OrderCenterAct.this, "玩命加载中。。。");
            allCheckBox.setChecked(false);
            mtotalPrice = 0.00;
            selectedCount = 0;
            detailids = "";
            tvPrice.setText("￥" + mtotalPrice);
            tvAddOrder.setText("生成订单");

            if (mauditionList.size() > 0) {
                mauditionList.clear();
            }
            if (storeList.size() > 0)
                storeList.clear();
            if (groups.size() > 0)
                groups.clear();

            new LoadOrdersTask().execute();
        }
    }


    /**
     * The layout returned here has to contain every view id that onCreate looks up.
     */
    @Override
    protected int getContentView() {
        return R.layout.layout_order_center;
    }
}
