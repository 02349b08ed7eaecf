/*
 * Keeps the signed-in user's profile in memory and mirrors each field to an SP store named
 * "USER_DATA". The constructor reloads every field from that store, so a new instance sees the
 * last stored values. Each store method sets the field first and then writes the same value under
 * its key constant. The register type picks out phone-registered users (0) and third-party-login
 * users (1, 2 or 3).
 */
package com.lanravio.framework;

import java.util.Observable;

public abstract class BaseUser extends Observable {

    protected final static String PHONE_NUMBER = "phone_number";
    /**
     * The stored key is the literal "usre_id"; changing the spelling would stop existing saved ids
     * from loading.
     */
    protected final static String USER_ID = "usre_id";
    protected final static String REGISTER_TYPE = "register_type";
    protected final static String USER_NAME = "user_name";
    protected final static String PLATFORM_NICKNAME = "platform_nick_name";
    protected final static String QQ_AUTH_ID = "qq_auth_id";
    protected final static String SINA_AUTH_ID = "sina_auth_id";
    protected final static String WECHAT_AUTH_ID = "wechat_auth_id";
    protected final static String NICKNAME = "nickName";

    protected SP sp;

    protected String platNick; // 第三方登陆创建的账号昵称
    protected String qqAuthId;
    protected String wechatAuthId;
    protected String sinaAuthId;
    protected String userId;
    protected String username;
    protected int registerType; // 为0表示手机注册，
    protected String phoneNumber;
    protected String nickname; // 返回给客户端的显示名称

    protected BaseUser() {
        sp = new SP("USER_DATA");
        platNick = sp.getString(PLATFORM_NICKNAME, null);
        qqAuthId = sp.getString(QQ_AUTH_ID, null);
        sinaAuthId = sp.getString(SINA_AUTH_ID, null);
        wechatAuthId = sp.getString(WECHAT_AUTH_ID, null);
        userId = sp.getString(USER_ID, null);
        username = sp.getString(USER_NAME, null);
        // -1 marks "never stored", so both isPhoneVerifiedUser and isThirdLoggedUser return false
        // for it.
        registerType = sp.getInt(REGISTER_TYPE, -1);
        phoneNumber = sp.getString(PHONE_NUMBER, null);
        nickname = sp.getString(NICKNAME, null);
    }

    public void storePlantformNickname(String platNick) {
        this.platNick = platNick;
        sp.putString(PLATFORM_NICKNAME, platNick);
    }

    /**
     * 第三方登录认证Id存储
     **/

    public void storeSinaAuthId(String sinaAuthId) {
        this.sinaAuthId = sinaAuthId;
        sp.putString(SINA_AUTH_ID, sinaAuthId);
    }

    public void storeQQAuthId(String qqAuthId) {
        this.qqAuthId = qqAuthId;
        sp.putString(QQ_AUTH_ID, qqAuthId);
    }

    public void storeWechatAuthId(String wechatAuthId) {
        this.wechatAuthId = wechatAuthId;
        sp.putString(WECHAT_AUTH_ID, wechatAuthId);
    }

    public String getQQAuthId() {
        return qqAuthId;
    }

    public String getWechatAuthId() {
        return wechatAuthId;
    }

    public String getSinaAuthId() {
        return sinaAuthId;
    }

    public String getPlatformNickname() {
        return platNick;
    }

    public void storeRegisterType(int type) {
        registerType = type;
        sp.putInt(REGISTER_TYPE, registerType);
    }

    /**
     * 是否是手机验证码注册用户
     */
    public boolean isPhoneVerifiedUser() {
        return registerType == 0;
    }

    /**
     * 是否是第三方登录用户
     */
    public boolean isThirdLoggedUser() {
        // Only 1, 2 and 3 count as third-party; 0 is phone registration, and any other value, such
        // as -1, is neither.
        return registerType == 3 || registerType == 2 || registerType == 1;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void storePhoneNumber(String number) {
        phoneNumber = number;
        sp.putString(PHONE_NUMBER, phoneNumber);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void storeId(String id) {
        userId = id;
        sp.putString(USER_ID, userId);
    }

    public String getId() {
        return userId;
    }

    public void storeUsername(String userName) {
        username = userName;
        sp.putString(USER_NAME, username);
    }

    public String getUsername() {
        return username;
    }

    public void storeNickname(String nickName) {
        // Compares references, not contents: an equal string held in a different object is still
        // written, while passing the same reference, or null when the field is already null, skips
        // the write.
        if (nickName != this.nickname) {
            this.nickname = nickName;
            sp.putString(NICKNAME, nickname);
        }
    }

    public String getNickname() {
        return nickname;
    }

}
