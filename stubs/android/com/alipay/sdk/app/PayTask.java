/*
 * Stand-in for the Alipay SDK's PayTask: a plain replacement with only the call the app makes. No
 * payment is made here: every order is answered as cancelled by the user (resultStatus 6001), in
 * Alipay's result format, so nothing is ever reported as paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Returns the raw result string at once (the real call blocks, so callers run it off the main
     * thread).
     */
    public String pay(String payInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
