/*
 * Occupation entry; its only value is the remark text.
 */
package com.lanravio.sevenlover.api.entity;

/**
 * 职业
 */
public class Profession {
    private String remark;

    public String getRemark() {
        return remark;
    }
}
