/*
 * Shows one course offering in two swipeable tabs and lets a signed-in user add it to an order or
 * buy it directly. onCreate builds a single AuditionDetailsResult from whichever Serializable
 * extra the "type" extra names, and both tab fragments receive that same object. The add and buy
 * buttons set orderAction and start AddOrderTask, which posts the order on a background thread.
 * Its main-thread handler then reads orderAction to choose between a toast and opening
 * ConfirmOrderAct. Users without a uid are sent to LoginAct instead of ordering or seeing the
 * order center.
 */
package com.drarovik.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.adapter.FragmentListAdapter;
import com.drarovik.main.activity.login.LoginAct;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.audition.AuditionDetailsFragment;
import com.drarovik.main.audition.AuditionDetailsFragment2;
import com.drarovik.main.dialog.AboutDialog;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.ConfirmOrderAct;
import com.drarovik.main.me.OrderCenterAct;
import com.drarovik.main.retrofit.result.AddOrdersResult;
import com.drarovik.main.retrofit.result.AuditionDetailsResult;
import com.drarovik.main.retrofit.result.CourseBanciResult;
import com.drarovik.main.retrofit.result.CourseTaocanResult;
import com.drarovik.main.retrofit.result.HomeListResult;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试听详情页
 */
public class AuditionDetailsAct extends BaseActivity {

    private LinearLayout llAddOrder;
    private LinearLayout llYesOrder;
    private LinearLayout llLayout;
    private ImageView ivOrder;
    private TextView btnAudition, btnDetails;
    private ViewPager pager;
    /**
     * Default instances keep these fields non-null until onCreate replaces the one that matches
     * the type extra; the other two stay as empty objects.
     */
    private HomeListResult.Classs classInfo = new HomeListResult.Classs();
    private CourseTaocanResult taocanInfo = new CourseTaocanResult();
    private CourseBanciResult banciInfo = new CourseBanciResult();
    /**
     * The one record the page works from: filled in onCreate, shared with both tab fragments, read
     * by AddOrderTask to build the request, and passed on to ConfirmOrderAct after a direct
     * purchase.
     */
    private AuditionDetailsResult auditionDetails = new AuditionDetailsResult();

    /**
     * Selects which extra onCreate reads: "home", "taocan" or "banci". Any other value, or a
     * missing extra (null), matches no branch and leaves auditionDetails with its default fields.
     */
    private String type = "";//传递进来，根据意类型对应赋值
    /**
     * Written just before each AddOrderTask starts and read later in handleOrderResult, so the
     * button pressed last decides what happens when a response arrives.
     */
    private String orderAction = "";//1：加入订单，2：直接购买

    @Override
    protected int getContentView() {
        return R.layout.layout_audition_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isHideBar = true;
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        llLayout = findViewById(R.id.ll_layout);
        btnAudition = findViewById(R.id.btn_audition);
        btnDetails = findViewById(R.id.btn_details);
        llAddOrder = findViewById(R.id.ll_add_order);
        llYesOrder = findViewById(R.id.ll_yes_order);
        ivOrder = findViewById(R.id.iv_order);
        // The order-center icon and the ordering bar appear only when the app-wide switch allows
        // it; the tabs and the phone button are shown either way.
        if(App.showOrderAndService){
            ivOrder.setVisibility(View.VISIBLE);
            llLayout.setVisibility(View.VISIBLE);
        }else{
            ivOrder.setVisibility(View.GONE);
            llLayout.setVisibility(View.GONE);
        }
        // The index in this array must match the pager page index (0 is the first fragment, 1 the
        // second, as added below); the tab click listeners and onPageSelected both rely on that.
        final TextView tabs[] = new TextView[]{btnAudition, btnDetails};
        // The pager starts on page 0, so the first tab is marked selected to match it.
        btnAudition.setSelected(true);
        pager = findViewById(R.id.pager);
        findViewById(R.id.tv_phone).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The same resource number is shown in the dialog and handed to the dialer;
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call.
                final String phone = getResources().getString(R.string.phoneNum);
                final AboutDialog dialog = new AboutDialog(AuditionDetailsAct.this);
                dialog.show();
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                Display display = window.getWindowManager().getDefaultDisplay();
                // Widens the shown dialog to the full display width, with the window centred.
                lp.width = display.getWidth();
                window.setAttributes(lp);
                ((TextView) dialog.findViewById(R.id.tv_phone)).setText(phone);
                TextView call = (TextView) dialog.findViewById(R.id.tv_call);
                TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
                call.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                cancel.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                AuditionDetailsAct.this.finish();
            }
        });
        ivOrder.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // An empty uid means no one is signed in, so the login screen opens instead of the
                // order center.
                if(StringUtils2.isEmpty(App.getUid())){
                    Intent intent = new Intent(AuditionDetailsAct.this,LoginAct.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(AuditionDetailsAct.this,OrderCenterAct.class);
                    startActivity(intent);
                }
            }
        });
        // Each branch copies the passed object's fields into auditionDetails. The
        // auditionDetails.type set here later decides whether TCID or SCID is sent as the product
        // ID in AddOrderTask.
        if ("home".equals(type)) {
            // With type "home" the intent must carry a "classs" extra, since its fields are read
            // straight away.
            classInfo = (HomeListResult.Classs) getIntent().getSerializableExtra("classs");
            auditionDetails.SCID = classInfo.SCID;
            auditionDetails.TCID = "";
            auditionDetails.PicPath = classInfo.PicPath;
            auditionDetails.SCName = classInfo.SCName;
            auditionDetails.SubID = classInfo.SubID;
            auditionDetails.ListenID = classInfo.ListenID;
            auditionDetails.Price = classInfo.Price;
            auditionDetails.ClassNum = classInfo.ClassNum;
            auditionDetails.TeachName = classInfo.TeachName;
            auditionDetails.last_time = classInfo.last_time;
            auditionDetails.Desc = classInfo.description;
            auditionDetails.type = "2";
            auditionDetails.JGCID = classInfo.JGCID;
        } else if ("taocan".equals(type)) {
            // A package has no class, so the class-only fields are set to empty strings.
            taocanInfo = (CourseTaocanResult) getIntent().getSerializableExtra("taocan");
            auditionDetails.SCID = "";
            auditionDetails.TCID = taocanInfo.TCID;
            auditionDetails.PicPath = taocanInfo.PicPath;
            auditionDetails.SCName = taocanInfo.DefCnName;
            auditionDetails.SubID = "";
            auditionDetails.ListenID = "";
            auditionDetails.Price = taocanInfo.Sale_Price;
            auditionDetails.ClassNum = "";
            auditionDetails.TeachName = "";
            auditionDetails.last_time = "";
            auditionDetails.Desc = taocanInfo.Desc;
            auditionDetails.type = "1";
            auditionDetails.JGCID = "";
        } else if ("banci".equals(type)) {
            banciInfo = (CourseBanciResult) getIntent().getSerializableExtra("banci");
            auditionDetails.SCID = banciInfo.SCID;
            auditionDetails.TCID = taocanInfo.TCID;
            auditionDetails.PicPath = banciInfo.PicPath;
            auditionDetails.SCName = banciInfo.SCName;
            auditionDetails.SubID = banciInfo.SubID;
            auditionDetails.ListenID = banciInfo.ListenID;
            auditionDetails.Price = banciInfo.Price;
            auditionDetails.ClassNum = banciInfo.ClassNum;
            auditionDetails.TeachName = banciInfo.TeachName;
            auditionDetails.last_time = "";
            auditionDetails.Desc = banciInfo.description;
            auditionDetails.type = "2";
            auditionDetails.JGCID = banciInfo.JGCID;
        }
        llAddOrder.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if(StringUtils2.isEmpty(App.getUid())){
                    Intent intent = new Intent(AuditionDetailsAct.this,LoginAct.class);
                    startActivity(intent);
                }else{
                    orderAction = "1";
                    // The loading dialog opened here is closed in handleOrderResult, which runs
                    // for every result, including null.
                    LoadingDialogUtil.getInstance().show(AuditionDetailsAct.this, "\u52a0\u5165\u8ba2\u5355\u4e2d\u3002\u3002\u3002");
                    // A new task is created on each press because an AsyncTask instance can run
                    // only once; pressing again while one is running sends a second request.
                    new AddOrderTask().execute();
                }
            }
        });
        llYesOrder.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                if(StringUtils2.isEmpty(App.getUid())){
                    Intent intent = new Intent(AuditionDetailsAct.this,LoginAct.class);
                    startActivity(intent);
                }else{
                    // Same path as adding, but orderAction "2" makes the result handler open the
                    // confirm screen instead of showing a toast.
                    orderAction = "2";
                    LoadingDialogUtil.getInstance().show(AuditionDetailsAct.this, "\u8d2d\u4e70\u4e2d\u3002\u3002\u3002");
                    new AddOrderTask().execute();
                }
            }
        });
        btnAudition.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Selects the clicked tab, deselects the other and moves the pager to the clicked
                // tab's index; the page change then triggers onPageSelected, which applies the
                // same selection again.
                for (int i = 0; i < tabs.length; i++) {
                    if (view.equals(tabs[i])) {
                        view.setSelected(true);
                        pager.setCurrentItem(i);
                    } else {
                        tabs[i].setSelected(false);
                    }
                }
            }
        });
        btnDetails.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                for (int i = 0; i < tabs.length; i++) {
                    if (view.equals(tabs[i])) {
                        view.setSelected(true);
                        pager.setCurrentItem(i);
                    } else {
                        tabs[i].setSelected(false);
                    }
                }
            }
        });
        List<Fragment> listFragments = new ArrayList<Fragment>();
        listFragments.add(new AuditionDetailsFragment(auditionDetails));
        listFragments.add(new AuditionDetailsFragment2(auditionDetails));
        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getSupportFragmentManager(), listFragments);
        // A limit equal to the page count keeps both fragments alive, so switching tabs does not
        // recreate either page.
        pager.setOffscreenPageLimit(listFragments.size());
        pager.setAdapter(fragmentListAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes, which do not go through the tab
                // click listeners.
                for (int i = 0; i < tabs.length; i++) {
                    if (position == i) {
                        tabs[position].setSelected(true);
                    } else {
                        tabs[i].setSelected(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs submitOrder on a background thread and handleOrderResult on the main thread. It takes
     * no useful parameters: it reads the activity's auditionDetails and orderAction directly.
     */
    private class AddOrderTask extends AsyncTask<String, Void, AddOrdersResult> {
        @Override
        protected AddOrdersResult doInBackground(String... params) {
            return submitOrder(params);
        }

        @Override
        protected void onPostExecute(AddOrdersResult result) {
            handleOrderResult(result);
        }

        //提交订单
        protected AddOrdersResult submitOrder(String... params) {
            try {
                // When offline it returns null without sending anything, which handleOrderResult
                // reports as a failed add.
                App app = (App) getApplicationContext();
                if (!app.isNetworkAvailable()) {
                    LogUtil.error("\u7f51\u7edc\u4e0d\u53ef\u7528!");
                    return null;
                }
                Map<String, Object> orderParams = new HashMap<String, Object>();
                orderParams.put("uid", App.getUid());
                // Package orders (type "1") use TCID as the product ID, all others SCID. Example:
                // a "taocan" page sends proid=TCID with protype "1", while a "home" page sends
                // proid=SCID with protype "2".
                if("1".equals(auditionDetails.type)){
                    orderParams.put("proid", auditionDetails.TCID);//商品ID
                }else{
                    orderParams.put("proid", auditionDetails.SCID);//商品ID
                }
                orderParams.put("protype", auditionDetails.type);//商品类型(1:套餐 2:班次)
                // jgcid is collected apart and sent with the main parameters.
                Map<String, Object> jgcidParams = new HashMap<String, Object>();
                // jgcid follows the same split: a package sends its TCID again, a class sends its
                // JGCID.
                if ("1".equals(auditionDetails.type)) {
                    jgcidParams.put("jgcid", auditionDetails.TCID);
                } else {
                    jgcidParams.put("jgcid", auditionDetails.JGCID);
                }
                APIUtils.RequestBuilder<AddOrdersResult> builder = new APIUtils.RequestBuilder<AddOrdersResult>(null, AddOrdersResult.class);
                orderParams.putAll(jgcidParams);
                // The callback is read as soon as the call returns, so the request completes
                // inside this call on the worker thread.
                JSONCallback<AddOrdersResult> callback = builder.request(getResources(), R.string.api_add_order_url, orderParams, AuditionDetailsAct.this);
                if (callback.getSuccess()) {
                    return callback.getData();
                } else {
                    // A server refusal shows its own message here and then falls through to return
                    // null, so the user also sees the generic failure toast afterwards.
                    ToastUtil.show(callback.getMsg());
                    LogUtil.error(callback.getSuccess() + "/" + callback.getMsg());
                }
            } catch (Exception e) {
                // Any exception ends in the same null result as a refusal.
                LogUtil.error("\u52a0\u5165\u8ba2\u5355\u5f02\u5e38:" + e.getMessage(), e);
            }
            return null;
        }

        //处理订单信息
        protected void handleOrderResult(AddOrdersResult result) {
            LogUtil.info("\u524d\u53f0\u6570\u636e\u5904\u7406...");
            // Dismissed first, so the loading dialog closes on success and failure alike.
            LoadingDialogUtil.getInstance().dismiss();
            if (result != null) {
                // Only a buy press goes on to ConfirmOrderAct, passing the new order's detailid
                // and the whole auditionDetails; an add press only confirms with a toast.
                if("2".equals(orderAction)){
                    //直接跳转到确认订单界面
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "2");
                    bundle.putString("detailid", result.detailid);
                    bundle.putSerializable("audition", auditionDetails);
                    openActivity(ConfirmOrderAct.class, bundle);
                }else{
                    ToastUtil.show("\u5df2\u52a0\u5165\u8ba2\u5355\u4e2d");
                }
            } else {
                // A null result, whether from no network, a server failure or an exception: no
                // order was added.
                ToastUtil.show("\u52a0\u5165\u8ba2\u5355\u5931\u8d25");
            }
        }
    }
}
