package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Stands in for OkGo's request callback (no registry serves OkGo here), which AbsCallback,
 * FileCallback and StringCallback in this package implement. Request.execute calls every method
 * but convertResponse on the main thread.
 */
public interface Callback<T> {

    /** Before the request is sent. */
    void onStart(Request<T, ? extends Request> request);

    /** The response was converted; body() holds the result. */
    void onSuccess(Response<T> response);

    /** A cached response (this stand-in keeps no cache, so it never calls it). */
    void onCacheSuccess(Response<T> response);

    /** The request or the conversion failed; getException() holds the cause. */
    void onError(Response<T> response);

    /** After onSuccess or onError. */
    void onFinish();

    /** Upload progress (this stand-in sends form bodies only, so it never calls it). */
    void uploadProgress(Progress progress);

    /** Download progress, reported by the file converter. */
    void downloadProgress(Progress progress);

    /** Turns the raw response into the result; runs on the network thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
