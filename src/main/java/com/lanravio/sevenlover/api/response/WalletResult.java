/*
 * Response body with two ints, coin_number and blocked_coin_number, each 0 until set; the class
 * keeps them separate and computes nothing from them.
 */
package com.lanravio.sevenlover.api.response;

public class WalletResult implements ResponseBody {
    private int coin_number;
    private int blocked_coin_number;

    public int getCoin_number() {
        return coin_number;
    }

    public void setCoin_number(int coin_number) {
        this.coin_number = coin_number;
    }

    public int getBlocked_coin_number() {
        return blocked_coin_number;
    }

    public void setBlocked_coin_number(int blocked_coin_number) {
        this.blocked_coin_number = blocked_coin_number;
    }
}
