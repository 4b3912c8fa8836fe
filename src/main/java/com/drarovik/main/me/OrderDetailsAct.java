/*
 * Shows a single order's details. The id passed in the launching Intent is sent to the
 * order-details API on a background thread, and the returned record fills the header text views
 * and a non-scrolling list of class names on the UI thread. onCreate binds every view and click
 * handler before it starts LoadDetailsTask, so the fields the task writes to are set by the time
 * onPostExecute runs. A phone icon opens a full-width dialog that offers to dial the support
 * number held in string resources.
 */
package com.drarovik.main.me;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.dialog.AboutDialog;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.OrderDetailsResult;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.NonScrollListView;

import java.util.HashMap;
import java.util.Map;

public class OrderDetailsAct extends BaseActivity{
    private ImageButton backButton;
    private TextView orderIdView, timeView, nameView, phoneView, priceView;
    private NonScrollListView listView;

    /**
     * Stays empty until onCreate reads the "detailid" extra. getStringExtra returns null when that
     * extra is absent, so the request can carry a null id.
     */
    private String detailId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailId = getIntent().getStringExtra("detailid");
        backButton = (ImageButton) findViewById(R.id.backButton);
        orderIdView = (TextView) findViewById(R.id.tv_orderid);
        timeView = (TextView) findViewById(R.id.tv_time);
        nameView = (TextView) findViewById(R.id.tv_name);
        phoneView = (TextView) findViewById(R.id.tv_phone);
        priceView = (TextView) findViewById(R.id.tv_price);
        listView = (NonScrollListView) findViewById(R.id.nl_listview);
        // A transparent selector stops the detail rows from showing a highlight when touched; no
        // item click listener is set on this list.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_phone).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                final String phoneNum = getResources().getString(R.string.phoneNum);
                final AboutDialog dialog = new AboutDialog(OrderDetailsAct.this);
                dialog.show();

                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                // Setting lp.width to the display width makes the dialog span the whole screen,
                // and the gravity set above keeps it centred vertically.
                lp.width = window.getWindowManager().getDefaultDisplay().getWidth(); // 设置自定义dialog的宽度
                window.setAttributes(lp);

                TextView tv_phone = ((TextView) dialog.findViewById(R.id.tv_phone));
                tv_phone.setText(phoneNum);

                TextView tv_call = (TextView) dialog.findViewById(R.id.tv_call);
                TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);

                tv_call.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        dialog.dismiss();

                        // ACTION_DIAL only opens the dialer with the number filled in. The user
                        // still places the call, so no call permission is needed for this intent.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + phoneNum));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                tv_cancel.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        (new LoadDetailsTask()).execute();
    }

    /**
     * 加载订单详情(异步任务)。
     *
     */
    private class LoadDetailsTask extends AsyncTask<String,Void,OrderDetailsResult> {

        @Override
        protected OrderDetailsResult doInBackground(String... params) {
            // Runs off the UI thread. execute() is called with no arguments, so params is empty
            // and the request uses the outer detailId instead.
            return loadDetails(params);
        }

        @Override
        protected void onPostExecute(OrderDetailsResult result) {
            showResult(result);
        }

        protected OrderDetailsResult loadDetails(String... params) {
            try {
                App context = (App) getApplicationContext();
                // With no network the task returns null, and showResult then leaves every view at
                // its layout default.
                if (!context.isNetworkAvailable()) {
                    Log.e("AsyncOrderList","网络不可用!");
                    return null;
                }
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("detailid",detailId);
                JSONCallback result = new APIUtils.RequestBuilder<OrderDetailsResult>(null, OrderDetailsResult.class).
                        request(
                                getResources(),
                                R.string.api_order_details_url,
                                paramMap,
                                OrderDetailsAct.this);

                // On success getData() is cast to OrderDetailsResult, the class given to the
                // builder. A failed reply is logged and falls through to return null.
                if(result.getSuccess()){
                    return (OrderDetailsResult) result.getData();
                }
                Log.e("AsyncOrderList", result.getSuccess()+"/"+result.getMsg());
            } catch (Exception e) {
                // Any exception from the request is logged and swallowed, so the task ends with
                // null instead of failing the worker thread.
                Log.e("AsyncOrderList", "获取订单详情异常:"+e.getMessage(), e);
            }
            return null;
        }

        protected void showResult(OrderDetailsResult result) {
            Log.d("AsyncOrderList", "前台数据处理...");
            // Runs on the UI thread through onPostExecute. A null result, whether from no network,
            // a failed reply or an exception, leaves the screen unfilled and shows the user no
            // message.
            if(result != null){
                orderIdView.setText(result.Orderid);
                timeView.setText(result.create_time);
                nameView.setText(result.realname);
                phoneView.setText(result.mobile);
                priceView.setText("￥" + result.totalprice);
                // The three-argument ArrayAdapter puts each string of allclassname into the item
                // layout's TextView, so layout_order_details_list_item must be a single TextView.
                ArrayAdapter adapter = new ArrayAdapter<String>(
                        OrderDetailsAct.this,
                        R.layout.layout_order_details_list_item,
                        result.allclassname);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_order_details;
    }
}
