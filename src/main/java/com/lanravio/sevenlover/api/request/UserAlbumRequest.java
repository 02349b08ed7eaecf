/*
 * Paged request body for one user's album; it adds the looked-up user's id to the inherited paging
 * fields.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 用户相册 Request体
 */
public class UserAlbumRequest extends PageableRequestBody {
    // 查询的对象ID
    private String other_id;

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }
    
    
}
