/*
 * Settings screen that shows the installed version, shows logged-in users a row that opens
 * RegisterAct, and checks for app updates in two ways. When the screen opens, CheckVersionTask
 * queries the version API in the background and shows a badge if the server's apk_version is
 * higher than the installed version code. Tapping the update row runs checkForUpdate. That method
 * signs a token with MD5 and posts it through UpdateManager, then parses the reply into an
 * UpdateAppBean. If a newer build exists it starts the download directly.
 */
package com.drarovik.main.me;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.main.activity.BaseActivity;
import com.drarovik.main.activity.login.RegisterAct;
import com.drarovik.main.api.APIUtils;
import com.drarovik.main.api.JSONCallback;
import com.drarovik.main.app.App;
import com.drarovik.main.jsxt.R;
import com.drarovik.main.retrofit.VersionInfo;
import com.drarovik.main.retrofit.result.NewVersionInfo;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.MD5Utils;
import com.drarovik.main.utils.ToastUtil;
import com.drarovik.main.utils.update.OkGoUpdateHttpUtil;
import com.drarovik.main.utils.update.UpdateCallback;
import com.drarovik.main.utils.update.UpdateManager;
import com.drarovik.main.utils.update.UpdateUtil;
import com.drarovik.main.view.ClickListener;
import com.google.gson.Gson;
import com.vector.update_app.UpdateAppBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SettingAct extends BaseActivity{
    private LinearLayout modifyLayout;
    private ImageView updateBadge;
    private TextView versionText;
    private String versionUrl;
    private LinearLayout updateCheckLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modifyLayout = (LinearLayout) findViewById(R.id.ll_modify);
        updateCheckLayout = (LinearLayout) findViewById(R.id.update_check);
        updateBadge = (ImageView) findViewById(R.id.check_update);
        versionText = (TextView) findViewById(R.id.tv_version);
        // Login only decides whether the modify row is visible; the badge check runs in both
        // branches.
        if (App.getInstance().isLogin()) {
            modifyLayout.setVisibility(View.VISIBLE);
            (new CheckVersionTask()).execute();
        } else {
            modifyLayout.setVisibility(View.GONE);
            (new CheckVersionTask()).execute();
        }
        try {
            // Shows both the version code and the version name. If the package lookup throws
            // NameNotFoundException, the text view keeps its layout text.
            versionText.setText("版本号:  "+MD5Utils.getVersionCode(this)+"\n当前版本: "+MD5Utils.getVersionName(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        modifyLayout.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Bundle bun = new Bundle();
                // RegisterAct receives "type" set to "forgot" in the bundle passed to
                // openActivity.
                bun.putString("type", "forgot");
                openActivity(RegisterAct.class, bun);
            }
        });
        findViewById(R.id.backButton).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        updateCheckLayout.setOnClickListener(new ClickListener() {
            @Override
            protected void onViewClick(View v) {
                startUpdateCheck();
            }
        });
    }

    private void startUpdateCheck() {
        checkForUpdate();
    }

    public void checkForUpdate() {
        // The update URL is the API root followed by the version path, both taken from string
        // resources.
        versionUrl = getResources().getString(R.string.api_url_root) + getResources().getString(R.string.api_version_url);
        String token = getResources().getString(R.string.api_token);
        // The signature is the MD5 of the sorted key=value pairs joined by "&", followed by "&"
        // and the secret key. With only one parameter the sort changes nothing: for a token value
        // T, the hashed text is "token=T&" plus the secret key. The token and the sign are then
        // sent as POST parameters.
        List<String> list = new ArrayList<>();
        list.add("token=" + token);
        Collections.sort(list);
        String sign = MD5Utils.getMD5(StringUtils.join(list, "&") + "&" + getResources().getString(R.string.api_secretkey));
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("sign", sign);
        new UpdateManager.UpdateBuilder()
                .setActivity(this)
                .setHttpManager(new OkGoUpdateHttpUtil())
                .setUpdateUrl(versionUrl)
                .setPost(true)
                .setParams(params)
                .setTopPic(R.mipmap.top_8)
                .setThemeColor(0xffffac5d)
                .build()
                .checkForUpdate(new UpdateCallback() {
                    @Override
                    protected UpdateAppBean parseJson(String response) {
                        UpdateAppBean updateBean = new UpdateAppBean();
                        NewVersionInfo info = new Gson().fromJson(response, NewVersionInfo.class);
                        // Only a successful reply fills the bean; otherwise the bean is returned
                        // with no fields set.
                        if (info.isSuccess()) {
                            NewVersionInfo.DataBean data = info.getData();
                            String apkVersion = data.getApk_version();
                            String apk_m_url = data.getApk_m_url();
                            String target_size = data.getTarget_size();
                            String updateContent = data.getUpdateContent();
                            int versionCode = MD5Utils.getVersionCode(SettingAct.this);
                            // apk_version arrives as a string and is compared as a number with the
                            // installed version code. A server value of "12" against an installed
                            // 11 gives "Yes"; an equal or lower value gives "No".
                            updateBean.setUpdate(Integer.parseInt(apkVersion) > versionCode ? "Yes" : "No")
                                    .setNewVersion(apkVersion)
                                    .setApkFileUrl(apk_m_url)
                                    .setUpdateLog(updateContent)
                                    .setTargetSize(target_size)
                                    .setConstraint(false);
                        }
                        return updateBean;
                    }

                    @Override
                    protected void hasNewApp(UpdateAppBean updateBean, UpdateManager updateManager) {
                        // When a newer build is reported, the download starts at once, without a
                        // confirmation dialog from this screen.
                        updateManager.startDownload();
                    }

                    @Override
                    public void onUpdateNeeded() {
                        UpdateUtil.showUpdateDialog(SettingAct.this);
                    }

                    @Override
                    public void onForceUpdate() {
                        UpdateUtil.showForceUpdateDialog(SettingAct.this);
                    }

                    @Override
                    public void noNewApp() {
                        ToastUtil.show("已经是最新版本");
                    }
                });
    }

    /**
     * 检查程序更新时异步任务。
     */
    private class CheckVersionTask extends AsyncTask<String,Void,VersionInfo>{
        private String errorMsg = "";
        @Override
        protected VersionInfo doInBackground(String... params) {
            // Runs once when the screen opens, separately from the on-demand checkForUpdate, and
            // only drives the badge.
            return fetchVersionInfo(params);
        }
        @Override
        protected void onPostExecute(VersionInfo result) {
            showVersionBadge(result);
        }
        protected VersionInfo fetchVersionInfo(String... params) {
            try {
                App context = (App) App.getInstance().getApplicationContext();
                if(context == null || !context.isNetworkAvailable()){
                    LogUtil.log("获取上下文失败或网络不可用!");
                    return null;
                }
                HashMap<String, Object> paramMap  = new HashMap<>();
                // Sends an empty parameter map to the resource api_version_url and casts the data
                // to VersionInfo on success. On failure the message is kept in errorMsg and null
                // is returned.
                JSONCallback result = new APIUtils.RequestBuilder<VersionInfo>(null,VersionInfo.class).request(
                        getResources(),
                        R.string.api_version_url,
                        paramMap, SettingAct.this);
                if (result.getSuccess()) {
                    return (VersionInfo) result.getData();
                }else{
                    errorMsg = result.getMsg();
                }
            } catch (Exception e) {
                LogUtil.log("检查版本异常:"+e.getMessage(), e);
            }
            return null;
        }
        protected void showVersionBadge(VersionInfo info) {
            LogUtil.log("前台数据处理...");
            if(info != null) {
                try {
                    // With apk_version 12 and an installed code of 11 the badge shows; 11 or lower
                    // hides it. A null info leaves the badge as the layout set it.
                    if (info.apk_version > MD5Utils.getVersionCode(SettingAct.this)) {
                        updateBadge.setVisibility(View.VISIBLE);
                    } else {
                        updateBadge.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_setting;
    }
}
