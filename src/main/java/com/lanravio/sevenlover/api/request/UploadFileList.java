package com.lanravio.sevenlover.api.request;

import com.lanravio.sevenlover.api.entity.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传文件列表, sent as the parts of a multipart body by FileUploadParamsBuilder.
 */
public class UploadFileList extends RequestBody {
    private List<FileItem> files = new ArrayList<FileItem>();

    public void addFile(FileItem file) {
        files.add(file);
    }

    public List<FileItem> getFiles() {
        return files;
    }
}
