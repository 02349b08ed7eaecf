package com.lanravio.sevenlover.api.entity;

/**
 * 上传的文件: its content is the file at path (nothing sets data, which would take its place); fix
 * is its extension.
 */
public class FileItem {
    private String path;
    private String fix;
    private byte[] data;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFix() {
        return fix;
    }

    public void setFix(String fix) {
        this.fix = fix;
    }

    public byte[] getData() {
        return data;
    }
}
