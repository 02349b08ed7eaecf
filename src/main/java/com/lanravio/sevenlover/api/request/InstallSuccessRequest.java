/*
 * Request body that reports a finished install, keyed by its object id.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 安装成功 Request体
 */
public class InstallSuccessRequest extends RequestBody {
    // 积分墙对象id
    private String object_id;

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }
}
