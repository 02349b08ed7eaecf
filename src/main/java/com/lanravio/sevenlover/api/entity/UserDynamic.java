/*
 * Data holder for one user post: a small and a large image URL, the text content and the publish
 * time, each with a plain getter and setter.
 */
package com.lanravio.sevenlover.api.entity;

/**
 * 用户动态
 */
public class UserDynamic {
    private String p_s_url;
    private String p_b_url;
    private String d_content;// 内容
    private String add_time;// 发布时间
    

    public String getP_s_url() {
        return p_s_url;
    }
    public void setP_s_url(String p_s_url) {
        this.p_s_url = p_s_url;
    }
    public String getP_b_url() {
        return p_b_url;
    }
    public void setP_b_url(String p_b_url) {
        this.p_b_url = p_b_url;
    }
    /**
     * The publish time is kept as a String, so no date parsing or format check happens here.
     */
    public String getAdd_time() {
        return add_time;
    }
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
    public String getD_content() {
        return d_content;
    }
    public void setD_content(String d_content) {
        this.d_content = d_content;
    }
    
    
}
