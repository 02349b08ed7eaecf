package com.lanravio.sevenlover.api.response;

import java.io.Serializable;

/**
 * 用户信息: the body of LOGIN, USER_HOME_PAGE and MY_DATA.
 */
public class UserInfoResult implements ResponseBody, Serializable {
    private String user_id;
    private String user_img;
    private String nick_name;
    // -1表示游客
    private int login_type;
    private String phone_number;
    private String user_cover;
    private float balance;
    private float blocked_money;
    // 1表示男, 0表示女
    private int gender;
    private String rsa_private;
    // 1表示已完善资料
    private int is_update;
    private String occupation;
    private String age;
    private String sign;
    private String area;
    // 1表示会员
    private int is_vip;
    private String type;
    private String feature;
    private int height;
    private int weight;
    private String wx_code;
    private String qq_code;
    private String income;
    private int voice_length;
    private String voice_url;
    private int look_me_count;
    private int coin_number;
    private int case_coin;
    private String end_time;
    private int status;
    private int blocked_coin_number;
    private int is_recommend;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getUser_cover() {
        return user_cover;
    }

    public void setUser_cover(String user_cover) {
        this.user_cover = user_cover;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getBlocked_money() {
        return blocked_money;
    }

    public void setBlocked_money(float blocked_money) {
        this.blocked_money = blocked_money;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getRsa_private() {
        return rsa_private;
    }

    public void setRsa_private(String rsa_private) {
        this.rsa_private = rsa_private;
    }

    public int getIs_update() {
        return is_update;
    }

    public void setIs_update(int is_update) {
        this.is_update = is_update;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFeature() {
        return feature;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getWx_code() {
        return wx_code;
    }

    public void setWx_code(String wx_code) {
        this.wx_code = wx_code;
    }

    public String getQq_code() {
        return qq_code;
    }

    public void setQq_code(String qq_code) {
        this.qq_code = qq_code;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public void setVoice_length(int voice_length) {
        this.voice_length = voice_length;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public int getLook_me_count() {
        return look_me_count;
    }

    public void setLook_me_count(int look_me_count) {
        this.look_me_count = look_me_count;
    }

    public int getCoin_number() {
        return coin_number;
    }

    public void setCoin_number(int coin_number) {
        this.coin_number = coin_number;
    }

    public int getCase_coin() {
        return case_coin;
    }

    public void setCase_coin(int case_coin) {
        this.case_coin = case_coin;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBlocked_coin_number() {
        return blocked_coin_number;
    }

    public void setBlocked_coin_number(int blocked_coin_number) {
        this.blocked_coin_number = blocked_coin_number;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }
}
