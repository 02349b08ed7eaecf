package com.lanravio.sevenlover.pay;

import android.text.TextUtils;

/**
 * 支付宝支付结果, read from the raw string PayTask.pay returns:
 * "resultStatus={9000};memo={...};result={...}". 9000 is paid, 8000 still being confirmed, 6001
 * cancelled by the user; other codes are failures.
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (!TextUtils.isEmpty(rawResult)) {
            resultStatus = getValue(rawResult, "resultStatus");
        }
    }

    /**
     * The text between "key={" and the "}" that ends that part (before the next ";" or the end).
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = content.indexOf("};", start);
        if (end < 0) {
            end = content.lastIndexOf("}");
        }
        return end < start ? null : content.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
