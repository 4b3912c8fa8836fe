/*
 * Hosts the app's four main fragments in a FragmentTabHost with custom tab views, a floating
 * customer-service button that opens a call dialog, and an app update check. onCreate builds the
 * tabs from three parallel arrays and replaces each tab's click handling, so the service button's
 * visibility follows the chosen tab. onResume runs the update check while forceUpdate is true; the
 * parsed server response may set that flag to false, which stops later checks. A receiver
 * registered in onCreate and released in onDestroy deletes downloaded APK files when the package
 * installer broadcasts its clear-cache action. Back sends the task to the background instead of
 * finishing.
 */
package com.drarovik.main.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.app.App;
import com.drarovik.main.audition.HomeFragment;
import com.drarovik.main.course.CourseFragment;
import com.drarovik.main.dialog.AboutDialog;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.me.MeFragment;
import com.drarovik.main.question.MainQuestionFragment;
import com.drarovik.main.retrofit.result.NewVersionInfo;
import com.drarovik.main.utils.AppUpdate;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.MD5Utils;
import com.drarovik.main.utils.update.OkGoUpdateHttpUtil;
import com.drarovik.main.utils.update.UpdateCallback;
import com.drarovik.main.utils.update.UpdateManager;
import com.drarovik.main.view.ClickListener;
import com.google.gson.Gson;
import com.vector.update_app.UpdateAppBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 项目-主页面：首页、课程、题库、个人
 */
public class MainTabAct extends BaseActivity {

    private FragmentTabHost tabHost;//标签切换
    /**
     * tabTitles, tabIcons and tabClasses are parallel arrays: index i of each describes tab i, so
     * all three must keep the same length and order.
     */
    private String[] tabTitles;//定义tabhost的标题数组
    private int[] tabIcons;//定义图标数组
    /**
     * Holds only the most recently created indicator; each tab keeps its own view through its tab
     * spec.
     */
    private View tabView;
    private Class<?>[] tabClasses;//定义tab页面管理数组实例
    private BroadcastReceiver clearCacheReceiver;//清除升级apk文件
    private ImageView customerServiceIcon;
    /**
     * The dialog displays phoneNumber but dials servicePhone; both are read from resources again
     * on each press of the service button.
     */
    private String phoneNumber = "";
    private String servicePhone = "";

    // 更新apk文件
    private String updateUrl;//版本更新地址
    /**
     * Starts true so the first onResume checks for updates. parseJson then sets it from the
     * server's type field, and once it is false no later onResume checks again.
     */
    private boolean forceUpdate = true;//是否强制更新
    /**
     * Built on the first check and reused; later checks only call checkForUpdate on it.
     */
    private UpdateManager updateManager;

    @Override
    protected int getContentView() {
        return R.layout.layout_maintab;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabTitles = new String[]{"\u9996\u9875", "\u8bfe\u7a0b", "\u9898\u5e93", "\u4e2a\u4eba"};
        tabIcons = new int[]{R.drawable.maintab_item_ico1_style, R.drawable.maintab_item_ico2_style,
                R.drawable.maintab_item_ico3_style, R.drawable.maintab_item_ico4_style};
        tabClasses = new Class<?>[]{HomeFragment.class, CourseFragment.class, MainQuestionFragment.class, MeFragment.class};
        // FragmentTabHost is looked up by the platform tabhost id and must be set up with the
        // fragment manager and content container before any tab is added.
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        customerServiceIcon = findViewById(R.id.iv_customer_service);
        // Raised above its siblings so the floating button is drawn over the tab content.
        customerServiceIcon.bringToFront();
        if(App.showOrderAndService){
            customerServiceIcon.setVisibility(View.VISIBLE);
        }else{
            customerServiceIcon.setVisibility(View.GONE);
        }
        //APK文件清除
        clearCacheReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the package installer's clear-cache action is handled; any other action
                // does nothing.
                switch (action) {
                    case "com.android.packageinstaller.CLEAR_CACHE":
                        AppUpdate.clearApk();
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.packageinstaller.CLEAR_CACHE");
        intentFilter.setPriority(10);
        // Stays registered for the activity's lifetime and is unregistered in onDestroy.
        registerReceiver(clearCacheReceiver, intentFilter);
        // The tag, indicator and fragment class for tab i all come from the same index, and no
        // argument bundle is passed to the fragments.
        for (int i = 0; i < tabTitles.length; i++) {
            tabView = createTabView(i);//创建View管理实例
            tabHost.addTab(tabHost.newTabSpec(tabTitles[i]).setIndicator(tabView), tabClasses[i], null);
        }
        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        // Custom listeners replace the default tab click so that each switch also sets the service
        // icon's visibility. Tab 3 always hides it, the others show it where the setting allows.
        tabHost.getTabWidget().getChildTabViewAt(0).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                tabHost.setCurrentTab(0);
                customerServiceIcon.setVisibility(App.showOrderAndService ? View.VISIBLE : View.GONE);
            }
        });
        tabHost.getTabWidget().getChildTabViewAt(1).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                tabHost.setCurrentTab(1);
                customerServiceIcon.setVisibility(App.showOrderAndService ? View.VISIBLE : View.GONE);
            }
        });
        tabHost.getTabWidget().getChildTabViewAt(2).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                tabHost.setCurrentTab(2);
                customerServiceIcon.setVisibility(App.showOrderAndService ? View.VISIBLE : View.GONE);
            }
        });
        tabHost.getTabWidget().getChildTabViewAt(3).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                tabHost.setCurrentTab(3);
                customerServiceIcon.setVisibility(View.GONE);
            }
        });
        customerServiceIcon.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                phoneNumber = getResources().getString(R.string.phoneNum);
                servicePhone = getResources().getString(R.string.phone);
                final AboutDialog dialog = new AboutDialog(MainTabAct.this);
                dialog.show();
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                Display display = window.getWindowManager().getDefaultDisplay();
                lp.width = display.getWidth();
                window.setAttributes(lp);
                ((TextView) dialog.findViewById(R.id.tv_phone)).setText(phoneNumber);
                TextView call = (TextView) dialog.findViewById(R.id.tv_call);
                TextView cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
                call.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabHost = null;
        if (clearCacheReceiver != null) {
            unregisterReceiver(clearCacheReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (forceUpdate) {
            checkUpdateOnResume();
        }
    }

    /**
     * support-v4 不把权限结果交给Fragment：交给提出申请的当前标签页
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FragmentTabHost tags each fragment with its tab's tag, here the tab title, so this finds
        // the visible tab's fragment. Only the course and personal tabs receive the forwarded
        // result; the others ignore it.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
        if (fragment instanceof CourseFragment) {
            ((CourseFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (fragment instanceof MeFragment) {
            ((MeFragment) fragment).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false);// 设置该activity始终处于后台,而不是按返回键时销毁该activity
            // Returning true marks the key as consumed, so the default back handling, which would
            // finish the activity, does not run.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 创建TabHost的View信息选项管理实例
     *
     * @param index
     */
    public View createTabView(int index) {
        // Builds one tab indicator: the icon background from tabIcons[index] and the label from
        // tabTitles[index], so index must be below both arrays' length.
        View view = getLayoutInflater().inflate(R.layout.act_maintab_tabhost, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setBackgroundResource(tabIcons[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(tabTitles[index]);
        return view;
    }

    /**
     * 在onResume中检查是否需要更新apk
     */
    private void checkUpdateOnResume() {
        //检查更新apk
        checkUpdate();
    }

    // 检查更新
    public void checkUpdate() {
        //版本更新地址
        updateUrl = getResources().getString(R.string.api_url_root) + getResources().getString(R.string.api_version_url);
        //签名
        String token = getResources().getString(R.string.api_token);
        // The signature string is the sorted key=value pairs joined by '&', with the secret key
        // appended, then hashed with MD5. With only the token the hashed text is
        // "token=<token>&<secret>"; sorting a single pair changes nothing.
        List<String> signP = new ArrayList<>();
        signP.add("token" + "=" + token);
        Collections.sort(signP);
        String signStr = StringUtils.join(signP, "&");
        signStr = signStr + "&" + getResources().getString(R.string.api_secretkey);
        String sign = MD5Utils.getMD5(signStr);
        // The request carries the token and its signature, not the secret key itself.
        Map<String,String> params = new HashMap<String,String>();
        params.put("token",token);
        params.put("sign",sign);
        if(updateManager==null){
            updateManager = new UpdateManager
                    .UpdateBuilder()
                    .setActivity(this)
                    .setHttpManager(new OkGoUpdateHttpUtil())//实现网络请求功能
                    .setUpdateUrl(updateUrl)//更新地址
                    .setPost(true)
                    .setParams(params)
                    .setHideOnDownload(false)
                    .setTopPic(R.mipmap.top_8)//标题背景图
                    .setThemeColor(0xFFFFAC5D)
                    .build();
        }

        updateManager.checkForUpdate(new UpdateCallback() {
            @Override
            protected UpdateAppBean parseJson(String result) {
                UpdateAppBean updateAppBean = new UpdateAppBean();
                Gson gson = new Gson();
                NewVersionInfo info = gson.fromJson(result, NewVersionInfo.class);
                if (info.isSuccess()) {
                    NewVersionInfo.DataBean dataBean = info.getData();
                    // Both apk_version and type go through Integer.parseInt below, so each must be
                    // an integer string.
                    String versionCode = dataBean.getApk_version();
                    String type = dataBean.getType();//1-强制升级
                    String apk_m_url = dataBean.getApk_m_url();
                    String target_size = dataBean.getTarget_size();//文件大小
                    String updateLog = dataBean.getUpdateContent().replace("/r/n","/n");//升级内容
                    LogUtil.info(updateLog);
                    int localCode = MD5Utils.getVersionCode(MainTabAct.this);
                    // Type 1 means a forced update; any other number clears forceUpdate, so later
                    // onResume calls skip the check.
                    forceUpdate = (Integer.parseInt(type)==1)?true:false;
                    // The update is offered only when the server version is above the installed
                    // one. Example: server "12" with local 11 gives "Yes"; server "11" with local
                    // 11 gives "No".
                    updateAppBean
                            //是否更新Yes,No
                            .setUpdate((Integer.parseInt(versionCode) > localCode) ? "Yes" : "No")
                            //新版本号
                            .setNewVersion(versionCode)
                            //下载地址
                            .setApkFileUrl(apk_m_url)
                            //更新内容
                            .setUpdateLog(updateLog)
                            //文件大小
                            .setTargetSize(target_size)
                            //是否强制更新
                            .setConstraint(forceUpdate);
                }
                return updateAppBean;
            }

            @Override
            protected void hasNewApp(UpdateAppBean updateApp, UpdateManager updateManager) {
                // Runs when the parsed bean reports a newer version, and shows the update dialog
                // built from that bean.
                updateManager.showUpdateDialog();
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void noNewApp() {
            }
        });
    }
}
