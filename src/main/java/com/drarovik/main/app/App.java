/*
 * Application object holding process-wide state. It creates the WeChat and QQ API objects at
 * start, exposes feature flags as public statics, checks connectivity, and reads and writes the
 * logged-in user's data in ConfigStore under keys prefixed with KEY_PREFIX. The static getters and
 * saveUserInfo use the instance set in onCreate, so they work only after the Application has
 * started.
 */
package com.drarovik.main.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarovik.main.utils.ConfigStore;
import com.drarovik.main.utils.MD5Utils;
import com.drarovik.main.utils.StringUtils2;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

/**
 * 应用：登录信息、网络状态、微信/QQ接口
 */
public class App extends Application {
    private static final String KEY_PREFIX = "com.drarovik.main.jsxt";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * The same wxAppId is passed to both createWXAPI and registerApp in onCreate.
     */
    public static String wxAppId = "YOUR_WECHAT_APP_ID";
    public static IWXAPI wxApi;
    public static Tencent tencent;
    public static String examName;

    // 各版本的功能开关
    public static boolean iconsEnabled = true;
    public static boolean showTopIcons = true;
    public static boolean purchaseEnabled = true;
    public static boolean orderEnabled = true;
    public static boolean showOrderAndService = true;
    public static boolean otherVisible = true;
    public static boolean showLogo = true;

    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the static accessors can reach a context.
        instance = this;
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId);
        wxApi.registerApp(wxAppId);
        tencent = Tencent.createInstance(QQ_APP_ID, this);
    }

    public static App getInstance() {
        return instance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Having no active network, or one that is not connected, counts as offline.
        return info != null && info.isConnected();
    }

    public boolean isLogin() {
        // Logged in means a non-empty stored userId; nothing else is checked.
        return !StringUtils2.isEmpty(getUid());
    }

    /**
     * 引导页版本（取应用版本号）
     */
    public int getGuideVersion() {
        return MD5Utils.getVersionCode(this);
    }

    private static String get(String key) {
        // Example: get("userId") reads the key KEY_PREFIX + "userId", which is the same key
        // saveUserInfo writes.
        return ConfigStore.getInstance(instance).getString(KEY_PREFIX + key);
    }

    public static String getUid() {
        return get("userId");
    }

    public static String getUserName() {
        return get("username");
    }

    public static String getNickName() {
        return get("nickname");
    }

    public static String getExamId() {
        return get("examid");
    }

    /**
     * 裁剪后头像的保存路径
     */
    public static String getHeadImgPath() {
        // The path is under the app's private files directory; building it does not create the
        // file.
        return new File(instance.getFilesDir(), "head.png").getAbsolutePath();
    }

    /**
     * All six values are written each time, so a later login replaces the previous user's fields.
     */
    public static void saveUserInfo(String agencyId, String userId, String username, String password,
                                    String userpic, String nickName) {
        ConfigStore store = ConfigStore.getInstance(instance);
        store.putString(KEY_PREFIX + "agencyId", agencyId);
        store.putString(KEY_PREFIX + "userId", userId);
        store.putString(KEY_PREFIX + "username", username);
        store.putString(KEY_PREFIX + "password", password);
        store.putString(KEY_PREFIX + "userpic", userpic);
        store.putString(KEY_PREFIX + "nickname", nickName);
    }
}
