package com.drarovik.main.utils.update;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

/**
 * 用OkGo实现升级所需的网络请求
 */
public class OkGoUpdateHttpUtil implements HttpManager {

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        OkGo.<String>get(url).params(params).execute(new StringCallback(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        OkGo.<String>post(url).params(params).execute(new StringCallback(callBack));
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        OkGo.<File>get(url).execute(new com.lzy.okgo.callback.FileCallback(path, fileName) {
            @Override
            public void onStart(Request request) {
                callback.onBefore();
            }

            @Override
            public void downloadProgress(Progress progress) {
                callback.onProgress(progress.fraction, progress.totalSize);
            }

            @Override
            public void onSuccess(Response response) {
                callback.onResponse((File) response.body());
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                callback.onError(String.valueOf(response.getException()));
            }
        });
    }

    private static class StringCallback extends com.lzy.okgo.callback.StringCallback {
        private final Callback callBack;

        StringCallback(Callback callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onSuccess(Response response) {
            callBack.onResponse((String) response.body());
        }

        @Override
        public void onError(Response response) {
            super.onError(response);
            callBack.onError(String.valueOf(response.getException()));
        }
    }
}
