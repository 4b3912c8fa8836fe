package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.b.b;
import com.lzy.okgo.model.a_2;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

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

    public void execute(final b<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.a(Request.this);
            }
        });
        okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) {
            fail(main, callback, e);
            return;
        }
        OkGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(main, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    fail(main, callback, new IOException("HTTP " + response.code() + " " + url));
                    return;
                }
                final T body;
                try {
                    body = callback.b(response);
                } catch (Throwable t) {
                    response.close();
                    fail(main, callback, t);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(new a_2<T>(body, null));
                        callback.a();
                    }
                });
            }
        });
    }

    private void fail(Handler main, final b<T> callback, final Throwable t) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.b(new a_2<T>(null, t));
                callback.a();
            }
        });
    }
}
