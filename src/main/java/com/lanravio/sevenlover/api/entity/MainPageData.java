/*
 * One user card on the home page as parsed from the server. Age and distance come as text, like
 * every other server field, so they are shown as sent. The server fields have getters only; the
 * one writable value is the client-side flag at the end.
 */
package com.lanravio.sevenlover.api.entity;

/**
 * 首页用户
 */
public class MainPageData {
    private String user_id;
    private String nick_name;
    private String user_img;
    private String age;
    private String occupation;
    private String distance;
    private String type;
    private String feature;
    private String voice_url;
    /**
     * transient keeps this flag out of Java serialization.
     */
    private transient boolean isNoData;

    public String getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getUser_img() {
        return user_img;
    }

    public String getAge() {
        return age;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getDistance() {
        return distance;
    }

    public String getType() {
        return type;
    }

    public String getFeature() {
        return feature;
    }

    public String getVoice_url() {
        return voice_url;
    }

    /**
     * Set by the client on the placeholder card shown when there is no data; never sent by the
     * server.
     */
    public boolean isNoData() {
        return isNoData;
    }

    public void setIsNoData(boolean isNoData) {
        this.isNoData = isNoData;
    }
}
