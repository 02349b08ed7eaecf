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
    private transient boolean isNoData;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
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
