package com.lzy.okgo.b;

import java.io.File;

import okhttp3.Response;

public abstract class c extends a_2 {

    private com.lzy.okgo.c.b a;

    public c(String destFileDir, String destFileName) {
        a = new com.lzy.okgo.c.b(destFileDir, destFileName);
        a.a(this);
    }


    @Override
    public Object b(Response response) throws Throwable {
        return a(response);
    }

    public File a(Response response) throws Throwable {
        File file = a.a(response);
        response.close();
        return file;
    }
}
