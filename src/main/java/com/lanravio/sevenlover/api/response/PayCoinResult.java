/*
 * Response body with one int coin_number, which reads 0 until setCoin_number is called.
 */
package com.lanravio.sevenlover.api.response;

public class PayCoinResult implements ResponseBody {
    private int coin_number;

    public int getCoin_number() {
        return coin_number;
    }

    public void setCoin_number(int coin_number) {
        this.coin_number = coin_number;
    }
}
