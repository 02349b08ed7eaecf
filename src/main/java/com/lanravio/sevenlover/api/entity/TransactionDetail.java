/*
 * One coin transaction: a remark, its direction in t_type and the amount in money.
 */
package com.lanravio.sevenlover.api.entity;

/**
 * 交易明细
 */
public class TransactionDetail {
    private String remark;
    // 0表示支出
    private int t_type;
    // 金币数
    private int money;

    public String getRemark() {
        return remark;
    }

    public int getT_type() {
        return t_type;
    }

    public int getMoney() {
        return money;
    }
}
