/*
 * Stand-in for the WeChat SDK's IWXAPI: a plain replacement with only the calls the app makes.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Hands the request to the WeChat app; true when it was handed over.
     */
    boolean sendReq(PayReq req);
}
