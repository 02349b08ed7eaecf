// Stand-in for the HTTP task framework (org.fans.http.frame), which no registry serves:
// one sending of an ApiRequest. It POSTs what the request's ParamsBuilder says over
// HttpURLConnection, reads the reply with the request's own parse(), and answers on the main
// thread.
package org.fans.http.frame;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.HttpError;
import com.android.volley.Request;
import com.android.volley.ResponseListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.fans.http.frame.packet.ApiRequest;
import org.fans.http.frame.packet.ApiResponse;

public class PojoRequest<T> extends Request<T> implements Runnable {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final ApiRequest apiRequest;
    private final ParamsBuilder params;
    private final ResponseListener<T> listener;
    private final Dialog dialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The request is turned into its ParamsBuilder here, on the calling thread, so later changes
     * to the request object (the next page) do not touch this sending.
     */
    public PojoRequest(ApiRequest apiRequest, ResponseListener<T> listener, Dialog dialog) {
        this.apiRequest = apiRequest;
        this.params = apiRequest.getParamsBuilder();
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ApiResponse<?> response = null;
        HttpError error;
        try {
            response = apiRequest.parse(send());
            if (response == null) {
                error = new HttpError(HttpError.ERROR_NO_RESPONSE, "empty reply");
            } else if (!response.isSuccess()) {
                error = new HttpError(HttpError.ERROR_SERVER_RESPONDED, response.getMessage());
            } else {
                error = null;
            }
        } catch (Exception e) {
            error = new HttpError(e);
        }
        deliver(response, error);
    }

    @SuppressWarnings("unchecked")
    private void deliver(final ApiResponse<?> response, final HttpError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onResponse((T) response);
                }
            }
        });
    }

    private String send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(params.getRequestUrl()).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            Map<String, String> headers = params.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            String contentType = params.getContentType();
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            Request.FormFile[] files = params.getFormFiles();
            if (files != null && files.length > 0) {
                writeMultipart(connection, contentType.substring(contentType.indexOf("boundary=") + 9), files);
            } else {
                byte[] body = params.getPostBody();
                if (body == null) {
                    body = new byte[0];
                }
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return new String(reply.toByteArray(), UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes one part per file, telling the uploading listener how far the whole body has got.
     */
    private void writeMultipart(HttpURLConnection connection, String boundary, Request.FormFile[] files)
            throws IOException {
        byte[][] partHeads = new byte[files.length][];
        long total = 0;
        for (int i = 0; i < files.length; i++) {
            Request.FormFile file = files[i];
            String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getFormName()
                    + "\"; filename=\"" + file.getFileName() + "\"\r\n"
                    + (file.getMimeType() != null ? "Content-Type: " + file.getMimeType() + "\r\n" : "") + "\r\n";
            partHeads[i] = head.getBytes(UTF_8);
            long length = file.getData() != null ? file.getData().length : new File(file.getPath()).length();
            total += partHeads[i].length + length + 2;
        }
        byte[] end = ("--" + boundary + "--\r\n").getBytes(UTF_8);
        total += end.length;

        connection.setFixedLengthStreamingMode(total);
        OutputStream out = connection.getOutputStream();
        long written = 0;
        byte[] buffer = new byte[8192];
        for (int i = 0; i < files.length; i++) {
            Request.FormFile file = files[i];
            out.write(partHeads[i]);
            written += partHeads[i].length;
            InputStream in = file.getData() != null ? new ByteArrayInputStream(file.getData())
                    : new FileInputStream(file.getPath());
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    written += n;
                    onUploading(total, written);
                }
            } finally {
                in.close();
            }
            out.write('\r');
            out.write('\n');
            written += 2;
        }
        out.write(end);
        out.close();
        onUploading(total, total);
    }

    private void onUploading(long total, long current) {
        setUploadProgress(total, current);
        FormFileUploadingListener uploadingListener = getFormFileUploadingListener();
        if (uploadingListener != null) {
            uploadingListener.onUploading(total, current);
        }
    }
}
