/*
 * Holds registration input: the registration type, the number for that type, a verification code
 * and a password. UserRegisterRequest has the same four fields, but this class does not extend
 * RequestBody, so it cannot be passed to Request as a body.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 注册
 */
public class Register {
    // 注册类型
    private int reg_type;
    // 对应类型的注册号
    private String reg_num;
    // 验证码
    private String valid_code;
    // 注册密码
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
