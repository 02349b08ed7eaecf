/*
 * Request body carrying only the id of the chat partner, set and read through a plain getter and
 * setter.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 聊天前的环信账号密码查询 Request体
 */
public class ChatStatusRequest extends RequestBody {
    // 聊天对象ID
    private String other_id;

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }
    
    
}
