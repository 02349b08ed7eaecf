/*
 * Read-only status part of a reply: the code with its message, plus a user id and password when
 * the head carries them.
 */
package com.lanravio.sevenlover.api.response;

/**
 * 返回头，对应Response含"head"的key部分
 */
public class ResponseHeader {
    // 0表示成功
    private int code;
    private String msg;
    private String user_id;
    private String pwd;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getPwd() {
        return pwd;
    }
}
