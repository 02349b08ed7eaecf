/*
 * Request body for publishing a post: the large image URL and the text content, both Strings with
 * plain accessors and no checks.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 发布动态
 */
public class PostDynamicRequest extends RequestBody {
    private String p_b_url;
    private String d_content;
    
    public String getP_b_url() {
        return p_b_url;
    }
    public void setP_b_url(String p_b_url) {
        this.p_b_url = p_b_url;
    }
    public String getD_content() {
        return d_content;
    }
    public void setD_content(String d_content) {
        this.d_content = d_content;
    }
    
    
}
