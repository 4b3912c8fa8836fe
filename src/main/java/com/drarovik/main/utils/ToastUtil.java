package com.drarovik.main.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.drarovik.main.app.App;

/**
 * 提示工具（可在任意线程调用，在主线程显示）
 */
public class ToastUtil {

    public static void show(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 标记输入有误的输入框
     */
    public static void highlight(EditText editText) {
        editText.requestFocus();
        editText.selectAll();
    }
}
