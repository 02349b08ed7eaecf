/*
 * Common header sent with a request: the request name in datecode, the user id, and device and app
 * details. The two-argument constructor fills in the version, the device id, a mobile type of 1, a
 * channel id read from DATE_CHANNEL metadata, and an object type of 2. The no-argument constructor
 * leaves all of these null. create builds a header for the current user.
 */
package com.lanravio.sevenlover.api.request;

import com.lanravio.framework.BaseUser;
import com.lanravio.framework.Session;
import com.lanravio.sevenlover.DateApplication;
import com.lanravio.sevenlover.utils.Utils;

/**
 * 请求头、公共请求参数
 * 
 */
public class RequestHeader {
    //请求包名
    private String datecode;
    private String user_id;
    private String version;
    private String mobile_code;
    // Android为1
    private String mobile_type;
    /**
     * No constructor sets sign; it stays null unless setSign is called.
     */
    private String sign;
    private String channel_id;

    private String object_type; // 2表示用户

    public RequestHeader() {
        super();

    }

    public RequestHeader(String datecode, String user_id) {
        this();
        // The version name is read through the application's session, while the device id comes
        // from the separate Session singleton.
        this.version = String.valueOf(DateApplication.getInstance().getSession().getVersionName());
        this.mobile_code = Session.getInstance().getDeviceId();
        this.mobile_type = String.valueOf(1);
        this.channel_id = Utils.getMetaDataValue("DATE_CHANNEL", "0");

        this.datecode = datecode;
        this.user_id = user_id;
        this.object_type = "2";
    }
    public RequestHeader(String datecode) {
        // Leaves user_id null but still fills the device and app fields through the two-argument
        // constructor.
        this(datecode, null);
    }

    public String getDatecode() {
        return datecode;
    }

    //设置请求包名
    public void setDatecode(String datecode) {
        this.datecode = datecode;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUserId(String userId) {
        this.user_id = userId;
    }

    public static RequestHeader create(String datecode) {
        // If getCurrentUser returns null, reading its id throws.
        BaseUser user = DateApplication.getInstance().getCurrentUser();

        // The header keeps the id of whoever is signed in when create runs; a later change of user
        // does not update it.
        return new RequestHeader(datecode, user.getId());
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMobileCode() {
        return mobile_code;
    }

    public void setMobileCode(String mobileCode) {
        this.mobile_code = mobileCode;
    }

    public String getMobileType() {
        return mobile_type;
    }

    public void setMobileType(String mobileType) {
        this.mobile_type = mobileType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * channel_id has a getter but no setter, so it is fixed by the two-argument constructor or
     * else stays null.
     */
    public String getChannel_id() {
        return channel_id;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }

}
