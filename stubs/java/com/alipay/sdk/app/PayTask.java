package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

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
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
        }
        return result;
    }
}
