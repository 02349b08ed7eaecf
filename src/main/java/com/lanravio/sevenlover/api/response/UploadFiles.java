/*
 * Response body with two strings, file_path and file_path_header, each null until its setter runs;
 * the class does not combine them.
 */
package com.lanravio.sevenlover.api.response;

public class UploadFiles implements ResponseBody {
    private String file_path;
    private String file_path_header;

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_path_header() {
        return file_path_header;
    }

    public void setFile_path_header(String file_path_header) {
        this.file_path_header = file_path_header;
    }
}
