package com.lzy.okgo.b;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

/**
 * Stands in for OkGo's request callback (no registry serves OkGo here), under the short
 * names that a_2, c and d in this package override. Request.execute calls every method but
 * the converter on the main thread.
 */
public interface b<T> {

    /** Before the request is sent. */
    void a(Request<T, ? extends Request> request);

    /** The response was converted; body() holds the result. */
    void onSuccess(com.lzy.okgo.model.a_2<T> response);

    /** A cached response (this stand-in keeps no cache, so it never calls it). */
    void c(com.lzy.okgo.model.a_2<T> response);

    /** The request or the conversion failed; d() holds the cause. */
    void b(com.lzy.okgo.model.a_2<T> response);

    /** After onSuccess or b(response). */
    void a();

    /** Upload progress (this stand-in sends form bodies only, so it never calls it). */
    void b(Progress progress);

    /** Download progress, reported by the file converter. */
    void a(Progress progress);

    /** Turns the raw response into the result; runs on the network thread. */
    T b(okhttp3.Response response) throws Throwable;
}
