/*
 * Reads the payment SDK's map once at construction and keeps only its "result" entry for later
 * reads.
 */
package com.albetia.youguang.pay;

import java.util.Map;

/**
 * Result of an Alipay payment: the SDK answers a map whose "result" entry holds the result text.
 */
public class PayResult {
    private String result;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves result null instead of throwing. A map without a "result" key also
        // gives null, because Map.get returns null.
        if (rawResult != null) {
            result = rawResult.get("result");
        }
    }

    public String getResult() {
        return result;
    }
}
