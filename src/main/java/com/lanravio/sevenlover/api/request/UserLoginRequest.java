/*
 * Login body: a numeric login type, the login number and the password, all write-only.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 用户登录Request 传入字段
 */
public class UserLoginRequest extends RequestBody {
    /**
     * UserInfoResult reports -1 in its login_type for a visitor account.
     */
    private int login_type;
    private String login_num;
    private String password;

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public void setLogin_num(String login_num) {
        this.login_num = login_num;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
