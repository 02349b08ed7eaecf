package com.lanravio.framework.download;

import com.lanravio.framework.BaseApplaction;

import java.io.File;

public class Helper {

    /**
     * Path of the file a download of that name is saved to, in the application's download cache
     * directory. The same name always gives the same path.
     *
     * @throws GenerateSaveFileError when the directory cannot be made or has less free space than
     *         contentLength
     */
    public static String generateSaveFile(String name, String mimeType, int destination, long contentLength,
            int sourceType) throws GenerateSaveFileError {
        File dir = BaseApplaction.getInstance().getDownloadCacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new GenerateSaveFileError("cannot create " + dir);
        }
        if (contentLength > dir.getUsableSpace()) {
            throw new GenerateSaveFileError("not enough space for " + name);
        }
        return new File(dir, name).getPath();
    }

    public static class GenerateSaveFileError extends Exception {

        public GenerateSaveFileError(String message) {
            super(message);
        }
    }
}
