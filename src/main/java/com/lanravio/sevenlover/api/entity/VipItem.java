/*
 * Serializable data holder for one membership plan, whose identity is its month count alone.
 */
package com.lanravio.sevenlover.api.entity;

import java.io.Serializable;

/**
 * 会员项
 */
public class VipItem implements Serializable{
    private int vip_number;// 开通月份
    /**
     * The price is a float while old_price is text, so comparing the two needs a parse of
     * old_price.
     */
    private float price;// 费用
    private String old_price;// 原价
    private int is_valid;// 状态
    private String remark;// 关于该类型的备注信息
    
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public String getRemark() {
        return remark;
    }
    
    public int getVip_number() {
        return vip_number;
    }
    public void setVip_number(int vip_number) {
        this.vip_number = vip_number;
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
    public void setIs_valid(int is_valid) {
        this.is_valid = is_valid;
    }

    /**
     * Two plans are equal when their classes match and vip_number matches; price, old_price,
     * is_valid and remark are ignored. So a 3-month plan at 30 and one at 25 count as the same
     * item, for example in a Set or in List.contains.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        VipItem vipItem = (VipItem) obj;

        if (vip_number != vipItem.vip_number) return false;

        return true;
    }

    /**
     * Returns vip_number itself, which keeps hashCode consistent with equals, since both use only
     * that field.
     */
    @Override
    public int hashCode() {
        return vip_number;
    }
}
