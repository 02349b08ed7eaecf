/*
 * Request body asking for a verification code for one phone number, with its purpose in type.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 获取验证码 Request体
 */
public class VerificationCodeRequest extends RequestBody {
    private String phone_number;
    // 1表示注册, 2表示找回密码
    private int type;

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public void setType(int type) {
        this.type = type;
    }
}
