package com.lzy.okgo.convert;

import okhttp3.Response;

/**
 * Stands in for OkGo's string converter (no registry serves OkGo here): the response body as text.
 */
public class StringConvert {

    public String convertResponse(Response response) throws Throwable {
        return response.body().string();
    }
}
