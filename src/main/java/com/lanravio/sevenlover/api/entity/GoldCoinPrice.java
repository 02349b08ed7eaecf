/*
 * One coin package offered for purchase: coin count, price, original price text, a discount flag
 * and a note. Identity rests on the coin count alone, so collections treat two packages with the
 * same count as one.
 */
package com.lanravio.sevenlover.api.entity;

import java.io.Serializable;

/**
 * 金币价格项
 */
public class GoldCoinPrice implements Serializable {
    // 金币数
    private int coin_number;
    // 费用
    private float price;
    // 原价
    private String old_price;
    // 1表示有优惠
    private int is_valid;
    // 优惠说明
    private String remark;

    public int getCoin_number() {
        return coin_number;
    }

    public void setCoin_number(int coin_number) {
        this.coin_number = coin_number;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getOld_price() {
        return old_price;
    }

    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }

    public int getIs_valid() {
        return is_valid;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Two items are equal when their coin counts match, even if the price, status or remark
     * differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        // The getClass test rejects subclasses, so equality stays symmetric.
        return coin_number == ((GoldCoinPrice) obj).coin_number;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: 100 coins at 6.0 and 100 coins at 5.0 are equal and both hash to
        // 100.
        return coin_number;
    }
}
