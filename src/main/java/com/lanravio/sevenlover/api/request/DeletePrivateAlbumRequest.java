/*
 * Request body naming the private album photo to delete by its id.
 */
package com.lanravio.sevenlover.api.request;

/**
 * 删除相册照片 Request体
 */
public class DeletePrivateAlbumRequest extends RequestBody {
    private String album_id;

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }
}
