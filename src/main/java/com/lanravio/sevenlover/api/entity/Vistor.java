/*
 * A user who viewed the owner's profile, as sent by the server: id, nickname, avatar, age, area,
 * gender and occupation. Every field is read-only, and gender is the only numeric one.
 */
package com.lanravio.sevenlover.api.entity;

/**
 * 看过我的人
 */
public class Vistor {
    private String user_id;
    private String nick_name;
    private String user_img;
    private String age;
    private String area;
    // 0表示女, 1表示男
    private int gender;
    private String occupation;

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

    public String getArea() {
        return area;
    }

    public int getGender() {
        return gender;
    }

    public String getOccupation() {
        return occupation;
    }
}
