package com.drarovik.main.utils.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.drarovik.main.app.App;

import java.io.File;

/**
 * 升级apk的存放、安装及提示
 */
public class UpdateUtil {

    /**
     * 下载的升级apk
     */
    public static File getApkFile() {
        return new File(App.getInstance().getExternalCacheDir(), "update.apk");
    }

    /**
     * 交给系统安装（经FileProvider给出content://地址）
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void showUpdateDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("新版本正在下载，下载完成后将提示安装。")
                .setPositiveButton("确定", null)
                .show();
    }

    public static void showForceUpdateDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage("当前版本需要更新后才能使用，新版本正在下载，下载完成后将提示安装。")
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .show();
    }
}
