package com.drarovik.main.utils;

import com.drarovik.main.utils.update.UpdateUtil;

import java.io.File;

public class AppUpdate {

    /**
     * 删除已下载的升级apk
     */
    public static void clearApk() {
        File apk = UpdateUtil.getApkFile();
        if (apk.exists() && apk.delete()) {
            LogUtil.log("已删除升级文件");
        }
    }
}
