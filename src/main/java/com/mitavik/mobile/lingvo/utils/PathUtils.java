package com.mitavik.mobile.lingvo.utils;

import com.mitavik.mobile.lingvo.application.LingvoApplication;

import java.io.File;
import java.io.IOException;

public final class PathUtils {
    /**
     * Folder of the camera screen's photo and its recognition data, in the app's cache, which
     * the app's FileProvider serves.
     */
    public static final String RELATIVE_TEMP_PHOTO_PATH = new File(LingvoApplication.getContext().getCacheDir(), "photos").getPath();

    public static void createTempPhotosDir() throws IOException {
        File folder = new File(RELATIVE_TEMP_PHOTO_PATH);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
    }
}
