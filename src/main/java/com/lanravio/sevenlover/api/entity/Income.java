package com.lanravio.sevenlover.api.entity;

/**
 * 收入
 */
public class Income {
    private String remark;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
