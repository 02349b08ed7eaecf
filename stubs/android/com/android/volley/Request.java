// Stand-in for the Request of the modified volley the app was built on (no registry serves it):
// the parts the app uses, i.e. the files of a multipart upload and the upload progress listener.
package com.android.volley;

/**
 * A request on its way. The HTTP task framework's PojoRequest does the sending.
 */
public abstract class Request<T> {

    private volatile FormFileUploadingListener formFileUploadingListener;
    private volatile long uploadTotal, uploadCurrent;

    /**
     * The sending starts as soon as the request is made, so a listener set right after may come late:
     * it is told at once how far the upload has got.
     */
    public void setFormFileUploadingListener(FormFileUploadingListener listener) {
        this.formFileUploadingListener = listener;
        if (listener != null && uploadTotal > 0) {
            listener.onUploading(uploadTotal, uploadCurrent);
        }
    }

    protected void setUploadProgress(long total, long current) {
        uploadTotal = total;
        uploadCurrent = current;
    }

    public FormFileUploadingListener getFormFileUploadingListener() {
        return formFileUploadingListener;
    }

    /**
     * Told, on the sending thread, how many bytes of the multipart body are written so far (a listener
     * set late first hears it on the thread that sets it).
     */
    public interface FormFileUploadingListener {
        void onUploading(long total, long current);
    }

    /**
     * One file part of a multipart body: its content comes from data, or else from the file at
     * path.
     */
    public static class FormFile {
        private String fileName;
        private byte[] data;
        private String path;
        private String formName = "file";
        private String mimeType;

        public FormFile(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        public FormFile(String fileName, String path) {
            this.fileName = fileName;
            this.path = path;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getData() {
            return data;
        }

        public String getPath() {
            return path;
        }

        public String getFormName() {
            return formName;
        }

        public void setFormName(String formName) {
            this.formName = formName;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    /**
     * One plain form field of a multipart body. The app sends none (its upload builder's
     * getFormHeaders() answers null), so nothing is in it.
     */
    public static class FormHeader {
    }
}
