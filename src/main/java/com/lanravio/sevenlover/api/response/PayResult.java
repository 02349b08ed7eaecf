/*
 * Holds the payment data of a placed order: one string for the Alipay path and separate fields for
 * a WeChat request.
 */
package com.lanravio.sevenlover.api.response;

import org.fans.http.frame.packet.Name;

/**
 * 下单结果: pay_info is the Alipay order string; the other fields are the parts of a WeChat pay
 * request.
 */
public class PayResult implements ResponseBody {
    private String pay_info;
    private String appid;
    private String partnerid;
    private String prepayid;
    @Name("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getPayInfo() {
        return pay_info;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
