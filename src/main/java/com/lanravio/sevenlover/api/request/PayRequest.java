/*
 * Request body for looking up a payment result: the membership count, a payment channel code and a
 * coin amount.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 查询付款结果 Request体
 */
public class PayRequest extends RequestBody {
    private String vip_number;

    // 0：表示支付宝
    private int three_type;
    
    // MTB币
    private String coin_number;


    /**
     * Value of three_type for the Alipay channel. Because an int field defaults to 0, a body whose
     * three_type is never set also reads as this channel.
     */
    public static final int PAY_BY_ZFB = 0;
    public void setVip_number(String vip_number) {
        this.vip_number = vip_number;
    }
    public int getThree_type() {
        return three_type;
    }
    public void setThree_type(int three_type) {
        this.three_type = three_type;
    }
    public String getCoin_number() {
        return coin_number;
    }
    public void setCoin_number(String coin_number) {
        this.coin_number = coin_number;
    }
    public String getVip_number() {
        return vip_number;
    }
    
    
    
}
