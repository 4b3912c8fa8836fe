/*
 * Shows an order confirmation screen for one or more course items, collects a name and phone
 * number, and starts payment through the Alipay or WeChat SDK. onCreate reads the intent extras
 * and fills either the single-item header or the item list. It then runs LoadOrderTask, whose
 * result stores orderId. The order button checks the form, disables itself and runs AlipayTask or
 * WxPayTask; both post orderId, payMethod and the contact data to the same pay endpoint. Alipay
 * results come back through payHandler, WeChat results arrive as PositionState events on the main
 * thread, and a successful payment sets RESULT_OK and closes the screen.
 */
package com.drarovik.main.me;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.adapter.AuditionDetailsAdapter;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.dialog.AboutDialog;
import com.drarovik.main.event.PositionState;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.result.AuditionDetailsResult;
import com.drarovik.main.retrofit.result.ConfirmOrderResult;
import com.drarovik.main.retrofit.result.PayResult;
import com.drarovik.main.retrofit.result.WxpayResult;
import com.drarovik.main.utils.LoadingDialogUtil;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.StringUtils2;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.view.ClickListener;
import com.drarovik.main.view.ContainsEmojiEditText;
import com.drarovik.main.view.NonScrollListView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：订单确认界面
 */
public class ConfirmOrderAct extends BaseActivity {
    /**
     * The value "2" means a single AuditionDetailsResult was passed; any other value, null
     * included, means a list of items plus a precomputed total.
     */
    private String orderType = ""; //订单类型
    private LinearLayout auditionLayout;
    private ImageView goodsImage; //定的商品图标
    private TextView goodsName; //订的商品名称
    private TextView goodsClassNum; //订的商品课时
    private TextView goodsPrice; //订的商品价格
    /**
     * Filled from the intent only when orderType is "2"; otherwise it keeps this empty instance.
     */
    private AuditionDetailsResult auditionDetails = new AuditionDetailsResult();
    private NonScrollListView listView;
    private List<AuditionDetailsResult> auditionList = new ArrayList<>();
    /**
     * Read from the "detailid" extra and sent as "detailids" when the order summary is loaded.
     */
    private String detailId = ""; //课程id
    private TextView orderIdText; //订单id
    private TextView timeText; //订单生成时间
    private TextView addOrderText; //生成订单
    private LinearLayout payLayout; //支付宝支付
    private LinearLayout weixinLayout; //微信支付
    private ImageView payCheck; //支付宝选择按钮
    private ImageView weixinCheck; //微信选择按钮
    private ContainsEmojiEditText nameEdit; //填写姓名
    private ContainsEmojiEditText phoneEdit; //填写手机号码
    private TextView priceText; //价格
    /**
     * Holds "Zfb" or "Wx". The button handler uses it to choose the pay task, and both pay tasks
     * send it as "type".
     */
    private String payMethod = "Zfb"; //默认支付宝
    /**
     * Read from the intent only on the list path; the single-item path shows auditionDetails.Price
     * instead.
     */
    private String totalPrice = "0.0"; //总价格
    /**
     * Static, so it holds the instance created by the most recent onCreate; startWxPay sends its
     * requests through it.
     */
    public static IWXAPI wxApi; //微信支付api
    /**
     * Empty until showOrder stores the first returned OrderID; both pay tasks read whatever value
     * it holds when they run.
     */
    private String orderId = ""; //生成的订单id
    /**
     * Set only after both the name and phone checks pass, just before a pay task starts.
     */
    private String userName = ""; //填写的用户名
    private String userPhone = ""; //填写的用户手机号

    @Override
    protected int getContentView() {
        return R.layout.layout_confirm_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps the activity from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The API object is created and registered under App.wxAppId before any pay request can be
        // built in startWxPay.
        wxApi = WXAPIFactory.createWXAPI(this, null);
        LogUtil.debug("微信appid=" + App.wxAppId);
        wxApi.registerApp(App.wxAppId);
        // getStringExtra returns null when an extra is absent; the "2".equals form below sends a
        // null type to the list branch instead of throwing.
        orderType = getIntent().getStringExtra("type");
        detailId = getIntent().getStringExtra("detailid");
        auditionLayout = (LinearLayout) this.findViewById(R.id.ll_audition);
        goodsImage = (ImageView) this.findViewById(R.id.goods_image);
        goodsName = (TextView) this.findViewById(R.id.goods_name);
        goodsClassNum = (TextView) this.findViewById(R.id.goods_classnum);
        goodsPrice = (TextView) this.findViewById(R.id.goods_price);
        listView = (NonScrollListView) this.findViewById(R.id.nl_listview);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        orderIdText = (TextView) this.findViewById(R.id.tv_orderid);
        timeText = (TextView) this.findViewById(R.id.tv_time);
        addOrderText = (TextView) this.findViewById(R.id.tv_add_order);
        priceText = (TextView) this.findViewById(R.id.tv_price);
        nameEdit = (ContainsEmojiEditText) this.findViewById(R.id.tv_name);
        phoneEdit = (ContainsEmojiEditText) this.findViewById(R.id.tv_phone);
        payLayout = (LinearLayout) this.findViewById(R.id.ll_pay);
        payCheck = (ImageView) this.findViewById(R.id.iv_pay_check);
        weixinLayout = (LinearLayout) this.findViewById(R.id.ll_weixin);
        weixinCheck = (ImageView) this.findViewById(R.id.iv_weixin_check);

        if ("ch".equals("jsxt") || "jiecai".equals("jsxt")) {
            weixinLayout.setVisibility(View.VISIBLE);
        }
        if ("2".equals(orderType)) {
            // The "audition" extra is a single object here but a List in the other branch, so the
            // caller must match its shape to "type" or the cast fails.
            auditionDetails = (AuditionDetailsResult) getIntent().getSerializableExtra("audition");
            auditionLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // DiskCacheStrategy.ALL keeps both the original and the resized image in Glide's disk
            // cache.
            Glide.with(this).load(auditionDetails.PicPath).diskCacheStrategy(DiskCacheStrategy.ALL).into(goodsImage);
            goodsName.setText(auditionDetails.SCName);
            goodsClassNum.setText("课时：" + auditionDetails.ClassNum);
            goodsPrice.setText("￥ " + auditionDetails.Price);
            priceText.setText("￥ " + auditionDetails.Price);
        } else {
            // The total is shown exactly as the caller sent it and is not recomputed from
            // auditionList.
            totalPrice = getIntent().getStringExtra("mtotalPrice");
            auditionList = (List<AuditionDetailsResult>) getIntent().getSerializableExtra("audition");
            priceText.setText("￥ " + totalPrice);
            AuditionDetailsAdapter adapter = new AuditionDetailsAdapter(this, auditionList);
            listView.setAdapter(adapter);
            auditionLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        addOrderText = (TextView) this.findViewById(R.id.tv_add_order);
        // Each of the two payment rows sets payMethod and swaps the _c and _n drawables, so only
        // one check icon looks selected.
        payLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                payMethod = "Zfb";
                payCheck.setImageResource(R.drawable.app_choice2_c);
                weixinCheck.setImageResource(R.drawable.app_choice2_n);
            }
        });

        weixinLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                payMethod = "Wx";
                payCheck.setImageResource(R.drawable.app_choice2_n);
                weixinCheck.setImageResource(R.drawable.app_choice2_c);
            }
        });

        addOrderText.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The loading dialog opens before validation, so every branch that stops early
                // must dismiss it. The paths that start a task leave it for startAlipay or
                // startWxPay to close.
                showLoadingDialog("拼命加载中。。。");
                // The length check runs after trimming, so for example " A " becomes "A" and is
                // rejected.
                if (nameEdit.getText().toString().trim().length() < 2) {
                    dismissLoadingDialog();
                    ToastUtil.show("填写正确的姓名!");
                } else if (phoneEdit.getText().toString().matches("13[0-9]{9}|14[0-9]{9}|15[0-9]{9}|17[0-9]{9}|18[0-9]{9}")) {
                    // Reached only when the whole input is 11 digits starting with 13, 14, 15, 17
                    // or 18, for example 13812345678. matches() needs the full string to fit, so
                    // spaces or a country prefix fail.
                    userPhone = phoneEdit.getText().toString();
                    userName = nameEdit.getText().toString().trim();
                    // Disabled to block repeat taps while a task runs. It is enabled again in
                    // startAlipay, in startWxPay, and in wxpayEvent for any non-success result.
                    addOrderText.setEnabled(false);
                    if ("Zfb".equals(payMethod)) {
                        new AlipayTask().execute(userName, userPhone);
                    } else if ("Wx".equals(payMethod)) {
                        // Both checks run before any request is sent. If the app is missing or
                        // reports an API level below the constant, only a toast is shown.
                        if (!wxApi.isWXAppInstalled()) {
                            dismissLoadingDialog();
                            ToastUtil.show("您还没有安装微信");
                        }else if (wxApi.getWXAppSupportAPI() < 0x22000001){
                            dismissLoadingDialog();
                            ToastUtil.show("您安装的微信版本太低，请安装最新版本...");
                        }else {
                            new WxPayTask().execute(userName, userPhone);
                        }
                    }
                } else {
                    dismissLoadingDialog();
                    ToastUtil.show("输入的手机格式不正确!");
                }
            }
        });
        //返回按钮处理
        this.findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });

        //客服电话弹窗
        this.findViewById(R.id.iv_phone).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // The number comes from a string resource and is both shown in the dialog and used
                // for the dial intent.
                final String phoneNum = getResources().getString(R.string.phoneNum);
                final AboutDialog dialog = new AboutDialog(ConfirmOrderAct.this);
                dialog.show();
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Sets the dialog window to the full display width so it spans the screen, with
                // content centred by the gravity above.
                attributes.width = window.getWindowManager().getDefaultDisplay().getWidth();
                window.setAttributes(attributes);
                ((TextView) dialog.findViewById(R.id.tv_phone)).setText(phoneNum);
                TextView callText = (TextView) dialog.findViewById(R.id.tv_call);
                TextView cancelText = (TextView) dialog.findViewById(R.id.tv_cancel);
                callText.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        dialog.dismiss();
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                cancelText.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        dialog.dismiss();
                    }
                });
            }
        });

        // This dialog comes from LoadingDialogUtil, separate from showLoadingDialog used by the
        // order button. showOrder dismisses it whether or not the load succeeded.
        LoadingDialogUtil.getInstance().show(this,"获取订单资料中。。。");
        new LoadOrderTask().execute(); //获取定单简要信息
    }

    /**
     * 描述：加载订单信息异步任务。 <br/>
     */
    private class LoadOrderTask extends AsyncTask<String, String, List<ConfirmOrderResult>> {
        @Override
        protected List<ConfirmOrderResult> doInBackground(String... param) {
            // Runs on a background thread. execute() passes no arguments, and the request reads
            // the detailId field directly.
            return fetchOrder(param);
        }

        @Override
        protected void onPostExecute(List<ConfirmOrderResult> result) {
            showOrder(result);
        }

        /**
         * 描述：获取确认订单详情。 <br/>
         *
         * @param params
         * @return
         */
        protected List<ConfirmOrderResult> fetchOrder(String... params) {
            try {
                // Returns null when there is no network, when the response reports failure, or on
                // any exception; showOrder treats null as nothing to show.
                if (!((App) getApplicationContext()).isNetworkAvailable()) {
                    LogUtil.error("网络不可用!");
                    return null;
                }
                //上传数据
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("detailids", detailId);
                JSONCallback cb = new APIUtils.RequestBuilder<>(null, ConfirmOrderResult.class).request(getResources(), R.string.api_confirm_order_url,
                        data, ConfirmOrderAct.this);
                // The response data is a single ConfirmOrderResult wrapped in a one-element list,
                // which is why showOrder reads index 0.
                if (cb.getSuccess()) return Arrays.asList((ConfirmOrderResult) cb.getData());
                LogUtil.error(cb.getSuccess() + "/" + cb.getMsg());
            } catch (Exception e) {
                LogUtil.error("获取确认订单详情异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 描述：显示定单信息。 <br/>
         *
         * @param items
         */
        protected void showOrder(List<ConfirmOrderResult> items) {
            LogUtil.debug("前台数据处理...");
            LoadingDialogUtil.getInstance().dismiss();
            // On a null or empty result only the dialog closes; orderId stays empty and the order
            // id and time fields stay as laid out.
            if (items != null && items.size() > 0) {
                orderId = items.get(0).OrderID;
                orderIdText.setText(items.get(0).OrderID);
                timeText.setText(items.get(0).create_time);
            }
        }
    }

    /**
     * 描述：支付宝支付异步任务。 <br/>
     */
    private class AlipayTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... param) {
            // param holds userName then userPhone, in the order passed to execute in the button
            // handler.
            return fetchPayUrl(param);
        }

        @Override
        protected void onPostExecute(String result) {
            startAlipay(result);
        }

        /**
         * 描述：获取支付宝支付信息。 <br/>
         *
         * @param params
         * @return
         */
        protected String fetchPayUrl(String... params) {
            try {
                if (!((App) getApplicationContext()).isNetworkAvailable()) {
                    LogUtil.error("网络不可用!");
                    return null;
                }
                //上传数据
                Map<String, Object> data = new HashMap<String, Object>();
                // Same endpoint and keys as the WeChat request; "type" tells the server which
                // channel is wanted. Here the response data is read as the String handed to payV2.
                data.put("orderid", orderId);
                data.put("type", payMethod);
                data.put("name", params[0]);
                data.put("phone", params[1]);
                JSONCallback cb = new APIUtils.RequestBuilder<>(null, String.class).request(getResources(), R.string.api_confirm_order_pay_url,
                        data, ConfirmOrderAct.this);
                if (cb.getSuccess()) return (String) cb.getData();
                LogUtil.error(cb.getSuccess() + "/" + cb.getMsg());
            } catch (Exception e) {
                LogUtil.error("获取支付宝详情异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 描述：启动支付宝。 <br/>
         *
         * @param payUrl
         */
        protected void startAlipay(final String payUrl) {
            LogUtil.debug("前台数据处理...");
            // A null or empty string skips payment entirely, but the button is still enabled again
            // and the dialog dismissed below.
            if (!StringUtils2.isEmpty(payUrl)) {
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 waits for the Alipay flow to finish, so it runs on its own thread.
                        // The result map is posted back to payHandler as message 1.
                        PayTask alipay = new PayTask(ConfirmOrderAct.this);
                        Map<String, String> result = alipay.payV2(payUrl, true);
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = result;
                        payHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
            // Runs as soon as the pay thread starts, not when payment ends, so the button is
            // usable again while Alipay is open.
            addOrderText.setEnabled(true);
            dismissLoadingDialog();
        }
    }

    /**
     * 描述：微信支付异步任务。 <br/>
     */
    private class WxPayTask extends AsyncTask<String, String, WxpayResult> {
        @Override
        protected WxpayResult doInBackground(String... param) {
            return fetchWxPayParams(param);
        }

        @Override
        protected void onPostExecute(WxpayResult result) {
            startWxPay(result);
        }

        /**
         * 描述：获取微信支付参数。 <br/>
         *
         * @param params
         * @return
         */
        protected WxpayResult fetchWxPayParams(String... params) {
            try {
                if (!((App) getApplicationContext()).isNetworkAvailable()) {
                    LogUtil.error("网络不可用!");
                    return null;
                }
                //上传数据
                Map<String, Object> data = new HashMap<String, Object>();
                // params arrive in the same order as in AlipayTask: name first, then phone.
                data.put("orderid", orderId);
                data.put("type", payMethod);
                data.put("name", params[0]);
                data.put("phone", params[1]);
                JSONCallback cb = new APIUtils.RequestBuilder<>(null, WxpayResult.class).request(getResources(), R.string.api_confirm_order_pay_url,
                        data, ConfirmOrderAct.this);
                // On success the data is a WxpayResult whose fields are copied into the PayReq in
                // startWxPay.
                if (cb.getSuccess()) return (WxpayResult) cb.getData();
                LogUtil.error(cb.getSuccess() + "/" + cb.getMsg());
            } catch (Exception e) {
                LogUtil.error("获取微信支付详情异常:" + e.getMessage(), e);
            }
            return null;
        }

        /**
         * 描述：启动微信支付。 <br/>
         *
         * @param items
         */
        protected void startWxPay(final WxpayResult items) {
            LogUtil.debug("前台数据处理...");
            if (items != null) {
                LogUtil.debug("返回的应用id=" + items.appid+"\n本身的应用id="+App.wxAppId);
                PayReq req = new PayReq();
                // appId comes from App.wxAppId, not from items.appid; the log above prints both so
                // a mismatch can be seen.
                req.appId = App.wxAppId;
                req.partnerId = items.partnerid;
                req.prepayId = items.prepayid;
                // packageValue is a fixed literal; the remaining fields come from the server
                // response unchanged.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = items.noncestr;
                req.timeStamp = items.timestamp;
                req.sign = items.sign;
                // sendReq only hands off the request; the outcome arrives later as a PositionState
                // event handled by wxpayEvent.
                wxApi.sendReq(req);
            }
            // Like the Alipay path, this runs even when items is null, so a failed fetch ends with
            // the button enabled and no payment started.
            addOrderText.setEnabled(true);
            dismissLoadingDialog();
        }
    }

    // 处理支付宝支付返回信息
    private Handler payHandler = new Handler() {
        // Created during field initialisation of the activity on the main thread, so this
        // no-argument Handler uses the main looper. That lets handleMessage show toasts and call
        // finish().
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // PayResult is built from the map payV2 returned, and resultStatus alone
                    // decides the branch.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // resultStatus 为9000则按支付成功处理
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // A success does not finish here: a thread posts message 3, and case 3
                        // shows the toast, sets RESULT_OK and closes the screen.
                        Runnable checkRunnable = new Runnable() {
                            @Override
                            public void run() {
                                payHandler.sendEmptyMessage(3);
                            }
                        };
                        new Thread(checkRunnable).start();

                    } else {
                        // “8000”表示支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            LogUtil.debug("支付结果确认中...");
                            Toast.makeText(ConfirmOrderAct.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(ConfirmOrderAct.this, "支付失败", Toast.LENGTH_SHORT).show();
                            LogUtil.debug("支付失败...");
                        }
                    }
                    break;
                }
                case 2: {
                    Toast.makeText(ConfirmOrderAct.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    LogUtil.debug("检查结果为：" + msg.obj);
                    break;
                }
                // Message 3 is the only path here that sets a result; statuses other than "9000"
                // only toast and leave the screen open.
                case 3: {
                    Toast.makeText(ConfirmOrderAct.this, "支付成功!", Toast.LENGTH_SHORT).show();
                    LogUtil.debug("支付成功...");
                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                case 4: {
                    Toast.makeText(ConfirmOrderAct.this, "支付失败!", Toast.LENGTH_SHORT).show();
                    LogUtil.debug("支付失败...");
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 描述：接收微信支付结果事件。 <br/>
     *
     * @param event 事件对象。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxpayEvent(PositionState event) {
        if (event == null) return;
        // position 0 means success. Values -1, -2 and any other value only toast and enable the
        // order button again so the user can retry.
        switch (event.position) {
            case 0:
                ToastUtil.show("微信支付成功");
                LogUtil.debug("微信支付成功...");
                // As on Alipay success, RESULT_OK tells the starting activity that payment succeeded.
                setResult(RESULT_OK);
                finish();
                break;
            case -1:
                ToastUtil.show("微信支付失败，请尝试其他支付方式");
                LogUtil.debug("微信支付失败，请尝试其他支付方式...");
                addOrderText.setEnabled(true);
                break;
            case -2:
                ToastUtil.show("微信支付失败或取消");
                LogUtil.debug("微信支付失败或取消...");
                addOrderText.setEnabled(true);
                break;
            default:
                ToastUtil.show("微信支付失败或取消");
                LogUtil.debug("微信支付失败或取消...");
                addOrderText.setEnabled(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate so the bus no longer delivers events to, or holds,
        // this destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
