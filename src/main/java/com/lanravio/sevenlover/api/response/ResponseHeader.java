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

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
