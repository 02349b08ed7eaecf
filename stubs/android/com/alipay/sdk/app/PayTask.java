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
     * Blocks like the real call (run it off the main thread) and returns the raw result string.
     */
    public String pay(String payInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
