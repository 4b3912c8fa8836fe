package com.lzy.okgo.b;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;

/**
 * 回调接口的默认空实现
 */
public abstract class a_2<T> implements b<T> {

    @Override
    public void c(com.lzy.okgo.model.a_2<T> response) {
    }

    @Override
    public void b(com.lzy.okgo.model.a_2<T> response) {
        com.lzy.okgo.f.d.a(response.d());
    }

    @Override
    public void a() {
    }

    @Override
    public void a(Request<T, ? extends Request> request) {
    }

    @Override
    public void b(Progress progress) {
    }

    @Override
    public void a(Progress progress) {
    }
}
