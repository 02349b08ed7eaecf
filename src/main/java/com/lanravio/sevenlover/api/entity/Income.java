/*
 * Income entry that holds a single remark text.
 */
package com.lanravio.sevenlover.api.entity;

/**
 * 收入
 */
public class Income {
    private String remark;
}
