/*
 * Request body for transferring coins to another user: the receiver's id, the coin count as an
 * int, and both nicknames. Nothing here checks that the count is positive or that the two ids
 * differ, so zero or a negative count is kept as set.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 支付
 */
public class PayCoinRequest extends RequestBody{
    // 对方的ID
    private String other_id;
    // 转让的MTB
    private int coin_number;
    // 自己的昵称
    private String nick_name;
    // 对方的昵称
    private String other_nick_name;
    
    
    
    public String getOther_id() {
        return other_id;
    }
    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }
    public String getOther_nick_name() {
        return other_nick_name;
    }
    public void setOther_nick_name(String other_nick_name) {
        this.other_nick_name = other_nick_name;
    }
    public String getNick_name() {
        return nick_name;
    }
    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }
    public int getCoin_number() {
        return coin_number;
    }
    public void setCoin_number(int coin_number) {
        this.coin_number = coin_number;
    }
    
}
