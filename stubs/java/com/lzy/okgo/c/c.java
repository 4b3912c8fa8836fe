package com.lzy.okgo.c;

import okhttp3.Response;

/**
 * Stands in for OkGo's string converter (no registry serves OkGo here): the response body as text.
 */
public class c {

    public String a(Response response) throws Throwable {
        return response.body().string();
    }
}
