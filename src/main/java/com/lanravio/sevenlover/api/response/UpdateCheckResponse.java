package com.lanravio.sevenlover.api.response;

/**
 * 版本更新: the newest version and where its package is downloaded.
 */
public class UpdateCheckResponse implements ResponseBody {
    private int version_code;
    private String version_name;
    private String download_url;
    // 更新说明
    private String remark;

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getRemark() {
        return remark;
    }
}
