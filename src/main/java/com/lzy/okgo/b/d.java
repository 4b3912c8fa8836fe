package com.lzy.okgo.b;

import okhttp3.Response;

public abstract class d extends a_2 {

    private com.lzy.okgo.c.c a = new com.lzy.okgo.c.c();


    @Override
    public Object b(Response response) throws Throwable {
        return a(response);
    }


    public String a(Response response) throws Throwable {
        String s = a.a(response);
        response.close();
        return s;
    }
}
