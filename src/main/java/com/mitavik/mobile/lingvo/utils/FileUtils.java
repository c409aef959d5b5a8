/*
 * Copies files and streams and deletes files; the streams it opens are closed by
 * try-with-resources.
 */
package com.mitavik.mobile.lingvo.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    public static void copyFiles(File source, File destination) throws IOException {
        try (InputStream input = new FileInputStream(source)) {
            copyStream(input, destination);
        }
    }

    /**
     * Copies in 8 KB chunks until read reports no more bytes; the output is closed here, but the
     * input stays the caller's.
     */
    static void copyStream(InputStream input, File destination) throws IOException {
        try (OutputStream output = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
        }
    }

    /**
     * Returns whether the file is gone afterwards.
     */
    public static boolean deleteFile(File file) {
        // A file that doesn't exist counts as deleted.
        return !file.exists() || file.delete();
    }
}
