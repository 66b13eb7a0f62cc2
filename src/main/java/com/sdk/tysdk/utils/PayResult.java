/*
 * Splits the raw result on ; and keeps the braced contents of resultStatus and result; memo and
 * any other part are ignored. A null raw string leaves both null.
 */
package com.sdk.tysdk.utils;

/**
 * The Alipay result string "resultStatus={9000};result={...};memo={...}": its status and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String raw) {
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            // resultStatus is tested first because it also starts with result.
            if (part.startsWith("resultStatus")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = value(part, "result");
            }
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        // A part not in key={...} form gives "", e.g. "resultStatus=9000".
        return part.startsWith(prefix) && part.endsWith("}")
                ? part.substring(prefix.length(), part.length() - 1) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
