/*
 * Request body for fetching a user's profile, carrying only the id of the user to look up.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 用户信息 Request体
 */
public class UserInfoRequest extends RequestBody {
    // 查询的对象ID
    private String other_id;

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }
    
    
}
