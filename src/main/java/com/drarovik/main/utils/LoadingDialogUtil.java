package com.drarovik.main.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 全局加载对话框
 */
public class LoadingDialogUtil {
    private static LoadingDialogUtil instance;
    private ProgressDialog dialog;

    public static synchronized LoadingDialogUtil getInstance() {
        if (instance == null) {
            instance = new LoadingDialogUtil();
        }
        return instance;
    }

    public void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
