/*
 * Builds a multipart upload request from an upload request's file list. The constructor turns each
 * FileItem into a Volley FormFile and fixes the header map. The overrides then supply the upload
 * URL, those headers and the form files, and return null for the plain POST parameters, the body
 * and the GET URL, so the files are the whole payload.
 */
package com.lanravio.sevenlover.api;

import com.android.volley.Request;
import com.lanravio.sevenlover.Constants;
import com.lanravio.sevenlover.api.entity.FileItem;
import com.lanravio.sevenlover.api.request.RequestForUpload;

import java.util.HashMap;
import java.util.List;

import org.fans.http.frame.ParamsBuilder;
import org.fans.http.frame.packet.ApiRequest;

public class FileUploadParamsBuilder extends ParamsBuilder {

    private HashMap<String, String> header;
    private RequestForUpload request;
    /**
     * Ends up holding the extension of the last file in the list, or "jpg" when that is null or
     * the list is empty. For example, files jpg then png give fix=png in the URL.
     */
    private String fix;

    private Request.FormFile[] formFiles;

    public static final String MIME_TYPE_JPG = "image/jpeg";
    public static final String MIME_TYPE_PNG = "image/png";
    public static final String MIME_TYPE_MP3 = "audio/mpeg";
    public static final String MIME_TYPE_AMR = "audio/amr";
    public static final String MIME_TYPE_MP4 = "video/mpeg";

    public FileUploadParamsBuilder(ApiRequest request) {
        super(null,request);
        // Throws ClassCastException unless the request passed in is a RequestForUpload.
        this.request = (RequestForUpload) request;
        header = new HashMap<String, String>();
        header.put("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
        // Built from the JVM's system properties; for example, zh and CN give "zh-CN".
        header.put("Accept-Language", System.getProperty("user.language") + "-" + System.getProperty("user.region"));
        header.put("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        header.put("Connection", "close");
        header.put("Accept-Encoding", "deflate");
        header.put("Charsert", "UTF-8");
        // This boundary must match the one getContentType returns, since both describe the same
        // multipart body.
        header.put("Content-Type", "multipart/form-data; boundary=------WebKitFormBoundary8DZq9b6Fv7PiWVJy");

        List<FileItem> uploadFiles = this.request.getRequestBody().getFiles();
        formFiles = new Request.FormFile[uploadFiles.size()];
        for(int i = 0; i < uploadFiles.size(); i++) {
            FileItem file = uploadFiles.get(i);
            fix = file.getFix();
            Request.FormFile formFile;
            // In-memory bytes take precedence over a file path. The part name is "upload_file"
            // plus the index and extension, so a png second in the list is named upload_file1.png.
            if(file.getData() != null) {
                formFile = new Request.FormFile("upload_file" + i + "." + file.getFix(), file.getData());
            }else{
                formFile = new Request.FormFile("upload_file" + i + "." + file.getFix(), file.getPath());
            }
            formFile.setFormName("fileUpload");
            // Only these five extensions get a MIME type set; any other extension, or a null one,
            // leaves the FormFile as constructed.
            if("jpg".equals(fix))
                formFile.setMimeType(MIME_TYPE_JPG);
            else if("png".equals(fix))
                formFile.setMimeType(MIME_TYPE_PNG);
            else if("amr".equals(fix))
                formFile.setMimeType(MIME_TYPE_AMR);
            else if("mp3".equals(fix))
                formFile.setMimeType(MIME_TYPE_MP3);
            else if("mp4".equals(fix))
                formFile.setMimeType(MIME_TYPE_MP4);
            formFiles[i] = formFile;

        }

        // Covers both an empty file list, where the loop never runs, and a last file whose
        // extension is null.
        if(fix == null)
            fix = "jpg";
    }

    @Override
    public String getRequestUrl() {
            // The method code, user id and extension are appended as they are, without URL
            // encoding.
            return Constants.UPLOAD_URL + "?datecode=" + request.getMethod() + "&user_id="
                    + request.getHeader().getUserId() + "&fix="+fix;
    }

    @Override
    public HashMap<String, String> getPostParams() {
        return null;
    }

    @Override
    public HashMap<String, String> getHeaders() {
        return header;
    }

    @Override
    public String toHttpGetUrl() {
        return null;
    }

    @Override
    public byte[] getPostBody() {
        return null;
    }

    @Override
    public Request.FormFile[] getFormFiles() {
        return formFiles;
    }

    @Override
    public Request.FormHeader[] getFormHeaders() {
        return super.getFormHeaders();
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=------WebKitFormBoundary8DZq9b6Fv7PiWVJy";
    }
}
