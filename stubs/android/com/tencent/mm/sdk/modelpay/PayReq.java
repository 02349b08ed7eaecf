/*
 * Stand-in for the WeChat SDK's PayReq: a plain replacement holding the parts of a WeChat payment
 * order that the app fills in from the server's order reply, the one request it hands to
 * IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
