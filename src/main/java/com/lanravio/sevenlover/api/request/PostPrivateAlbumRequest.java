/*
 * Request body for adding a picture to the private album, carrying only the large image URL.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 发布相册
 */
public class PostPrivateAlbumRequest extends RequestBody {
    
    private String album_b_url;

    public String getAlbum_b_url() {
        return album_b_url;
    }

    public void setAlbum_b_url(String album_b_url) {
        this.album_b_url = album_b_url;
    }
    
    
}
