/*
 * Builds a signed form POST to an API endpoint and runs it synchronously on one shared
 * OkHttpClient, returning the raw body. RequestBuilder then parses that body as a JSON envelope of
 * success, msg and data, and maps data into the requested type with Gson. request blocks the
 * calling thread, so callers run it off the main thread, as the AsyncTasks do.
 */
package com.drarovik.main.api;

import android.content.Context;
import android.content.res.Resources;

import com.drarovik.main.jsxt.R;
import com.drarovik.main.utils.LogUtil;
import com.drarovik.main.utils.MD5Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.lang3.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口请求（同步，须在后台线程调用）
 */
public class APIUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POST参数（附加token和sign）到接口，返回响应原文
     */
    public static String request(Resources res, int urlResId, Map<String, ?> params) throws IOException {
        String url = res.getString(R.string.api_url_root) + res.getString(urlResId);
        String token = res.getString(R.string.api_token);
        // A TreeMap keeps the keys sorted, so the form fields are sent in key order; null values
        // become empty strings.
        Map<String, String> values = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                values.put(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        // token is added before signing, so the signature covers it; sign itself is added
        // afterwards and is not covered.
        values.put("token", token);
        // 签名：排序后的key=value用&连接，再加&和密钥，取MD5
        List<String> signP = new ArrayList<String>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            signP.add(entry.getKey() + "=" + entry.getValue());
        }
        // Example: params password=p, username=u and terminal=1 plus token T give the sorted
        // string password=p&terminal=1&token=T&username=u, and then & and the secret key are
        // appended before hashing.
        Collections.sort(signP);
        String signStr = StringUtils.join(signP, "&") + "&" + res.getString(R.string.api_secretkey);
        values.put("sign", MD5Utils.getMD5(signStr));

        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        LogUtil.debug("请求接口:" + url + " " + values);
        Request request = new Request.Builder().url(url).post(body.build()).build();
        // The body is read for any HTTP status, and try-with-resources closes the response
        // afterwards; an IOException reaches the caller.
        try (Response response = client.newCall(request).execute()) {
            String result = response.body().string();
            LogUtil.debug("接口返回:" + result);
            return result;
        }
    }

    public static class RequestBuilder<T> {
        private Class<T> resultType;

        /**
         * @param owner      发起请求的对象（未使用，可为null）
         * @param resultType data的类型，可为数组类型
         */
        public RequestBuilder(Object owner, Class<T> resultType) {
            this.resultType = resultType;
        }

        public JSONCallback<T> request(Resources res, int urlResId, Map<String, ?> params, Context context) {
            try {
                String result = APIUtils.request(res, urlResId, params);
                JsonObject json = JsonParser.parseString(result).getAsJsonObject();
                // A missing success field counts as failure, and a missing msg becomes an empty
                // string.
                boolean success = json.has("success") && json.get("success").getAsBoolean();
                String msg = json.has("msg") ? json.get("msg").getAsString() : "";
                T data = null;
                JsonElement dataJson = json.get("data");
                if (dataJson != null && !dataJson.isJsonNull()) {
                    data = new Gson().fromJson(dataJson, resultType);
                }
                return new JSONCallback<T>(success, msg, data);
            } catch (Exception e) {
                LogUtil.error("请求接口异常:" + e.getMessage(), e);
                // Network, parse and mapping errors all turn into a failed result with a fixed
                // message and no data, instead of an exception.
                return new JSONCallback<T>(false, "网络请求失败", null);
            }
        }
    }
}
