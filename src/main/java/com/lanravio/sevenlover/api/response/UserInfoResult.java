/*
 * One user's profile and account state as the server sends it, read-only once parsed. Because it
 * is Serializable, a whole instance can go into an Intent extra or a Bundle. Flags such as
 * is_update and is_vip are ints where 1 means set, not booleans. Height, weight and voice length
 * arrive as ints, while ProfileRequest sends them as strings.
 */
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
    /**
     * Money amounts are floats, while the coin counts further down are ints; keep the two apart
     * when showing a balance.
     */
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
    /**
     * Plain ints here; ProfileRequest sends the same values as text.
     */
    private int height;
    private int weight;
    private String wx_code;
    private String qq_code;
    private String income;
    private int voice_length;
    private String voice_url;
    private int look_me_count;
    /**
     * coin_number, case_coin and blocked_coin_number are separate counts, and none is worked out
     * from the others in this class.
     */
    private int coin_number;
    private int case_coin;
    /**
     * end_time is kept as the text sent. VipExpiredTime carries the same is_vip, status and
     * end_time for a lighter check.
     */
    private String end_time;
    private int status;
    private int blocked_coin_number;
    private int is_recommend;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_img() {
        return user_img;
    }

    public String getNick_name() {
        return nick_name;
    }

    /**
     * Compare this with -1 to find a visitor account.
     */
    public int getLogin_type() {
        return login_type;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getUser_cover() {
        return user_cover;
    }

    public float getBalance() {
        return balance;
    }

    public float getBlocked_money() {
        return blocked_money;
    }

    public int getGender() {
        return gender;
    }

    public String getRsa_private() {
        return rsa_private;
    }

    public int getIs_update() {
        return is_update;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getAge() {
        return age;
    }

    public String getSign() {
        return sign;
    }

    public String getArea() {
        return area;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getType() {
        return type;
    }

    public String getFeature() {
        return feature;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public String getWx_code() {
        return wx_code;
    }

    public String getQq_code() {
        return qq_code;
    }

    public String getIncome() {
        return income;
    }

    public int getVoice_length() {
        return voice_length;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public int getLook_me_count() {
        return look_me_count;
    }

    public int getCoin_number() {
        return coin_number;
    }

    public int getCase_coin() {
        return case_coin;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getStatus() {
        return status;
    }

    public int getBlocked_coin_number() {
        return blocked_coin_number;
    }

    public int getIs_recommend() {
        return is_recommend;
    }
}
