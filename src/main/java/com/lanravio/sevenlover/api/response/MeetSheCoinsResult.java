/*
 * Response body with an int case_coin and a float coin_price; both read 0 until their setters run,
 * and neither is derived from the other.
 */
package com.lanravio.sevenlover.api.response;

public class MeetSheCoinsResult implements ResponseBody {
    private int case_coin;
    private float coin_price;

    public int getCase_coin() {
        return case_coin;
    }

    public void setCase_coin(int case_coin) {
        this.case_coin = case_coin;
    }

    public float getCoin_price() {
        return coin_price;
    }

    public void setCoin_price(float coin_price) {
        this.coin_price = coin_price;
    }
}
