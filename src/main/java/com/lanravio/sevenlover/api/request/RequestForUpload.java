/*
 * Request whose body is a list of files to upload. It narrows getRequestBody to UploadFileList and
 * builds its parameters with FileUploadParamsBuilder instead of the JSON builder.
 */
package com.lanravio.sevenlover.api.request;

import com.lanravio.sevenlover.api.FileUploadParamsBuilder;

import org.fans.http.frame.ParamsBuilder;

/**
 * 包含上传文件部分的请求
 * 
 */
public class RequestForUpload extends Request {
    public RequestForUpload(RequestHeader header, UploadFileList requestBody) {
        super(header, requestBody);
    }

    @Override
    public UploadFileList getRequestBody() {
        return (UploadFileList) super.getRequestBody();
    }

    @Override
    public ParamsBuilder getParamsBuilder() {
        return new FileUploadParamsBuilder(this);
    }
}
