/*
 * Parses the raw Alipay payment result string into its resultStatus and result values. The
 * constructor splits the string on semicolons, and getValue takes the text between the key's
 * opening brace and the last closing brace of each matching item. Other items such as memo are
 * ignored, and both fields stay null when the input is null or empty.
 */
package com.torrario.mamainst.pay.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果，原始串形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Example: "resultStatus={9000};memo={};result={ok}" yields resultStatus "9000" (substring
        // 14 to 18) and result "ok" (substring 8 to 10).
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus={")) {
                resultStatus = getValue(item, "resultStatus");
            } else if (item.startsWith("result={")) {
                result = getValue(item, "result");
            }
        }
    }

    /**
     * key={value} 中的 value
     */
    private static String getValue(String content, String key) {
        String prefix = key + "={";
        // The last '}' is used so that braces nested inside the value are kept. When no '}' comes
        // after the prefix (for example none at all, giving -1), an empty string is returned
        // instead of throwing.
        int end = content.lastIndexOf("}");
        return end < prefix.length() ? "" : content.substring(prefix.length(), end);
    }

    /**
     * 9000 支付成功，8000 支付结果确认中，其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
