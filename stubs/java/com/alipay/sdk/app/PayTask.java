package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Stands in for the Alipay SDK's PayTask (no registry serves the SDK here, and there is no
 * Alipay). payV2 answers resultStatus 6001 (the user cancelled): nothing is paid, unless a
 * test's own call to setPaidForTest(true) made it answer 9000 (paid).
 */
public class PayTask {

    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** Test hook: whether payV2 answers paid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Pays the signed order string; the answer has resultStatus and result. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        // No memo key, unlike Alipay's answer; showPayLoading is ignored.
        Map<String, String> result = new HashMap<>();
        if (paid) {
            notifyMerchant(orderInfo);
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
        }
        return result;
    }

    /** As Alipay does once paid: posts the paid order string to the notify_url the merchant signed into it (one try). */
    private static void notifyMerchant(String orderInfo) {
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("notify_url=")) {
                try {
                    new OkHttpClient().newCall(new Request.Builder().url(URLDecoder.decode(pair.substring(11), "UTF-8"))
                            .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), orderInfo)).build()).execute().close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
