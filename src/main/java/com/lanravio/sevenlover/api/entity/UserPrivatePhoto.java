/*
 * Data holder for one private album picture: its id plus small and large image URLs. All three are
 * Strings with plain accessors and no checks.
 */
package com.lanravio.sevenlover.api.entity;

/**
 * 用户的私密相册
 */
public class UserPrivatePhoto {
    private String album_id;// 相册id
    private String album_s_url;// 小图
    private String album_b_url;// 大图
    
    
    public String getAlbum_b_url() {
        return album_b_url;
    }
    public void setAlbum_b_url(String album_b_url) {
        this.album_b_url = album_b_url;
    }
    /**
     * The id is text, so compare ids with equals, not ==.
     */
    public String getAlbum_id() {
        return album_id;
    }
    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }
    public String getAlbum_s_url() {
        return album_s_url;
    }
    public void setAlbum_s_url(String album_s_url) {
        this.album_s_url = album_s_url;
    }
    
    
}
