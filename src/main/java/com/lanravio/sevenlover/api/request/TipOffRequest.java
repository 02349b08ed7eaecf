/*
 * Request body for reporting another member: the reported member's id and the report text. Both
 * are Strings with plain accessors and no length or empty checks.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 举报 Request体
 */
public class TipOffRequest extends RequestBody {
    // 被举报的会员ID
    private String other_id;
    // 举报内容
    private String remark;

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
    
    
}
