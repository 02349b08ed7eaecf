/*
 * Request body for registration, with the same four fields as Register: the registration type as
 * an int, the number for that type, a verification code and a password. Because reg_type is an
 * int, an unset type reads as 0 rather than null.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 用户注册Request 传入字段
 */
public class UserRegisterRequest extends RequestBody {
    private int reg_type;

    private String reg_num;

    private String valid_code;

    private String password;

    public int getReg_type() {
        return reg_type;
    }

    public void setReg_type(int reg_type) {
        this.reg_type = reg_type;
    }

    public String getReg_num() {
        return reg_num;
    }

    public void setReg_num(String reg_num) {
        this.reg_num = reg_num;
    }

    public String getValid_code() {
        return valid_code;
    }

    public void setValid_code(String valid_code) {
        this.valid_code = valid_code;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
