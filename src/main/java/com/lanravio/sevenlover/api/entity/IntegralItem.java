/*
 * Plain data holder for one points item. Every field is a String with a matching getter and
 * setter, and there are no checks, defaults or conversions, so any field left unset reads back as
 * null. The field names keep the underscored key style used across these entity and request
 * classes.
 */
package com.lanravio.sevenlover.api.entity;

/**
 * 积分项
 */
public class IntegralItem {
    // 对象id
    private String object_id;
    // 对象图标
    private String object_icon;
    // 对象名称
    private String object_name;
    // 获取需求
    private String remarks;
    // 下载地址
    private String download_url;
    // 获取奖励
    private String coin_number;
    // 获取条件
    private String conditions;
    
    
    public String getObject_id() {
        return object_id;
    }
    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }
    public String getObject_icon() {
        return object_icon;
    }
    public void setObject_icon(String object_icon) {
        this.object_icon = object_icon;
    }
    public String getObject_name() {
        return object_name;
    }
    public void setObject_name(String object_name) {
        this.object_name = object_name;
    }
    public String getRemarks() {
        return remarks;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
    public String getDownload_url() {
        return download_url;
    }
    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }
    /**
     * The reward count is held as text, so callers must parse it before doing any arithmetic on
     * it.
     */
    public String getCoin_number() {
        return coin_number;
    }
    public void setCoin_number(String coin_number) {
        this.coin_number = coin_number;
    }
    public String getConditions() {
        return conditions;
    }
    public void setConditions(String conditions) {
        this.conditions = conditions;
    }
    
    
    
    
    
}
