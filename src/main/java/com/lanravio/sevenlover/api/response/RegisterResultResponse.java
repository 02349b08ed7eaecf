package com.lanravio.sevenlover.api.response;

/**
 * 游客注册结果: the visitor account's id and password.
 */
public class RegisterResultResponse implements ResponseBody {
    private String user_id;
    private String pwd;

    public String getUser_id() {
        return user_id;
    }

    public String getPwd() {
        return pwd;
    }
}
