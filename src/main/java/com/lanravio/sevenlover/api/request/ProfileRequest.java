/*
 * Collects a profile edit, one setter per value. Every value is a String, including age, height,
 * weight and voice length, which UserInfoResult holds as ints, so callers turn numbers into text
 * before setting them. Getters exist only for the name, sign, occupation and contact fields.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 修改资料 Request体: only the fields that are set are sent.
 */
public class ProfileRequest extends RequestBody {
    private String age;
    private String gender;
    private String nick_name;
    private String sign;
    /**
     * Height and weight are text here: UserInfoResult's int 170 is sent as "170".
     */
    private String height;
    private String weight;
    private String occupation;
    /**
     * These three match UserInfoResult's phone_number, qq_code and wx_code, but the keys here are
     * qq and wechat.
     */
    private String phone_number;
    private String qq;
    private String wechat;
    private String area;
    private String type;
    private String feature;
    private String user_img;
    /**
     * voice_url and voice_length describe one voice clip; UserInfoResult returns the length as an
     * int.
     */
    private String voice_url;
    private String voice_length;

    public void setAge(String age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public void setVoice_length(String voice_length) {
        this.voice_length = voice_length;
    }
}
