package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

/**
 * Stands in for OkGo's entry point (no registry serves OkGo here): makes GET/POST requests
 * that share one OkHttp client.
 */
public class OkGo {

    private static final OkHttpClient client = new OkHttpClient();

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static OkHttpClient getOkHttpClient() {
        return client;
    }
}
