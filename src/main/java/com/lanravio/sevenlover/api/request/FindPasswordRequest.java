/*
 * Request body for resetting a password: the phone number, the verification code and the new
 * password, all Strings. It adds no checks, so empty or null values are kept exactly as set.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 找回密码Request
 */
public class FindPasswordRequest extends RequestBody {
    
    private String phone_number;
    private String valid_code;// 验证码
    private String new_pass;// 新密码
    
    
    public String getPhone_number() {
        return phone_number;
    }
    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
    public String getValid_code() {
        return valid_code;
    }
    public void setValid_code(String valid_code) {
        this.valid_code = valid_code;
    }
    public String getNew_pass() {
        return new_pass;
    }
    public void setNew_pass(String new_pass) {
        this.new_pass = new_pass;
    }
    
    
    
}
