/*
 * Posts onStart before building or sending, so it reaches the main-thread queue ahead of any other
 * callback. A non-2xx status fails before convertResponse runs. No cache mode or retry count is
 * applied, both of which OkGo's request offers.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Stands in for OkGo's base request (no registry serves OkGo here): a URL with string params,
 * sent asynchronously through OkHttp; the callback hears of it on the main thread.
 */
public abstract class Request<T, R extends Request> {

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return (R) this;
    }

    protected abstract okhttp3.Request generateRequest();

    public void execute(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(Request.this);
            }
        });
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) {
            fail(main, callback, e);
            return;
        }
        OkGo.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    fail(main, callback, new IOException("HTTP " + response.code() + " " + url));
                    return;
                }
                final T body;
                try {
                    body = callback.convertResponse(response);
                } catch (Throwable t) {
                    response.close();
                    fail(main, callback, t);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new Response<T>(body, null));
                        callback.onFinish();
                    }
                });
            }
        });
    }

    private void fail(Handler main, final Callback<T> callback, final Throwable t) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new Response<T>(null, t));
                callback.onFinish();
            }
        });
    }
}
