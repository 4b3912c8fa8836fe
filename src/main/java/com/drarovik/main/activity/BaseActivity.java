/*
 * Base screen that inflates the layout from getContentView in onCreate, optionally without a title
 * bar or in fullscreen, and offers helpers to start other screens and to show or hide the loading
 * dialog. Subclasses must set isHideBar or isHideStatusBar before calling super.onCreate, because
 * the flags are read only there.
 */
package com.drarovik.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.drarovik.main.utils.LoadingDialogUtil;

/**
 * 页面基类：子类在super.onCreate之前设置isHideBar/isHideStatusBar
 */
public abstract class BaseActivity extends FragmentActivity {
    // 隐藏标题栏
    protected boolean isHideBar = false;
    // 隐藏状态栏（全屏）
    protected boolean isHideStatusBar = false;

    /**
     * 页面布局
     */
    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView below, which is why both flags
        // are applied ahead of it.
        if (isHideBar) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        if (isHideStatusBar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(getContentView());
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    public void openActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // A null bundle starts the screen with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void openActivityResult(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    public void showLoadingDialog(String msg) {
        LoadingDialogUtil.getInstance().show(this, msg);
    }

    public void dismissLoadingDialog() {
        LoadingDialogUtil.getInstance().dismiss();
    }
}
