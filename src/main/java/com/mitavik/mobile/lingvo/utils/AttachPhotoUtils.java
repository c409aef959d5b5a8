package com.mitavik.mobile.lingvo.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class AttachPhotoUtils {
    /**
     * A file path with the picked image: the file itself for a file URI, otherwise a copy of the
     * content in the cache.
     */
    public static String getPath(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File copy = new File(context.getCacheDir(), "picked_image");
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) {
                throw new IOException("Cannot open " + uri);
            }
            FileUtils.copyStream(input, copy);
        }
        return copy.getPath();
    }

    /**
     * Opens the gallery for an image; throws when no application picks images.
     */
    public static void tryPickGallery(Activity activity, int requestCode) throws IOException {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            throw new IOException("No application picks images");
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
