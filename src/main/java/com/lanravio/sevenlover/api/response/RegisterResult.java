/*
 * Result of a registration: the new user's id and nickname.
 */
package com.lanravio.sevenlover.api.response;

/**
 * 注册结果
 */
public class RegisterResult implements ResponseBody {
    private String user_id;
    private String nick_name;

    public String getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }
}
