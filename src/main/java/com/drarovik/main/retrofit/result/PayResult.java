/*
 * Reads resultStatus and result from the payV2 result map; a key missing from the map leaves its
 * field null, and no status check is done here.
 */
package com.drarovik.main.retrofit.result;

import java.util.Map;

/**
 * 支付宝支付结果，读自payV2返回的map
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    /**
     * "9000" means paid.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
