package com.drarovik.main.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.ToastUtil;
import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;

import java.io.File;
import java.util.Map;

/**
 * 版本更新：请求版本接口，有新版本时提示，确认后下载apk并安装
 */
public class UpdateManager {
    private Activity activity;
    private HttpManager httpManager;
    private String updateUrl;
    private boolean post;
    private Map<String, String> params;
    private boolean hideOnDownload;
    private int topPic;
    private int themeColor;
    private UpdateAppBean updateApp;

    private UpdateManager(UpdateBuilder builder) {
        activity = builder.activity;
        httpManager = builder.httpManager;
        updateUrl = builder.updateUrl;
        post = builder.post;
        params = builder.params;
        hideOnDownload = builder.hideOnDownload;
        topPic = builder.topPic;
        themeColor = builder.themeColor;
    }

    /**
     * 检查更新
     */
    public void checkForUpdate(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback httpCallback = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                updateApp = callback.parseJson(result);
                if (updateApp.isUpdate()) {
                    callback.hasNewApp(updateApp, UpdateManager.this);
                    if (updateApp.isConstraint()) {
                        callback.onForceUpdate();
                    } else {
                        callback.onUpdateNeeded();
                    }
                } else {
                    callback.noNewApp();
                }
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                LogUtil.error("检查更新失败:" + error);
            }
        };
        if (post) {
            httpManager.asyncPost(updateUrl, params, httpCallback);
        } else {
            httpManager.asyncGet(updateUrl, params, httpCallback);
        }
    }

    /**
     * 显示新版本的更新内容和大小，确认后下载
     */
    public void showUpdateDialog() {
        ImageView top = new ImageView(activity);
        top.setImageResource(topPic);
        top.setAdjustViewBounds(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCustomTitle(top)
                .setMessage("是否升级到" + updateApp.getNewVersion() + "版本？\n\n新版本大小：" + updateApp.getTargetSize()
                        + "\n\n" + updateApp.getUpdateLog())
                .setCancelable(!updateApp.isConstraint())
                .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                    }
                });
        if (!updateApp.isConstraint()) {
            builder.setNegativeButton("以后再说", null);
        }
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
    }

    /**
     * 下载apk，完成后安装
     */
    public void startDownload() {
        final File apk = UpdateUtil.getApkFile();
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本...");
        progressDialog.setCancelable(false);
        httpManager.download(updateApp.getApkFileUrl(), apk.getParent(), apk.getName(), new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
                if (!hideOnDownload) {
                    progressDialog.show();
                }
            }

            @Override
            public void onProgress(float progress, long total) {
                progressDialog.setProgress((int) (progress * 100));
            }

            @Override
            public void onResponse(File file) {
                progressDialog.dismiss();
                UpdateUtil.installApk(activity, file);
            }

            @Override
            public void onError(String error) {
                progressDialog.dismiss();
                LogUtil.error("下载新版本失败:" + error);
                ToastUtil.show("下载失败，请稍后重试");
            }
        });
    }

    public static class UpdateBuilder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean post;
        private Map<String, String> params;
        private boolean hideOnDownload;
        private int topPic;
        private int themeColor;

        public UpdateBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public UpdateBuilder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public UpdateBuilder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public UpdateBuilder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public UpdateBuilder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public UpdateBuilder setHideOnDownload(boolean hideOnDownload) {
            this.hideOnDownload = hideOnDownload;
            return this;
        }

        public UpdateBuilder setTopPic(int topPic) {
            this.topPic = topPic;
            return this;
        }

        public UpdateBuilder setThemeColor(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public UpdateManager build() {
            return new UpdateManager(this);
        }
    }
}
