package com.lzy.okgo.b;

import okhttp3.aa;

public abstract class d extends a_2 {

    private com.lzy.okgo.c.c a = new com.lzy.okgo.c.c();


    @Override
    public Object b(aa response) throws Throwable {
        return a(response);
    }


    public String a(aa response) throws Throwable {
        String s = a.a(response);
        response.close();
        return s;
    }
}
