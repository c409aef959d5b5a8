package com.mitavik.mobile.lingvo.translation.graphics.images;

import android.graphics.Bitmap;

/**
 * The recognition image as loaded from its file, with the checksum of the file's bytes.
 */
public final class Image {
    public final Bitmap bitmap;
    public final int checkSum;

    public Image(Bitmap bitmap, int checkSum) {
        this.bitmap = bitmap;
        this.checkSum = checkSum;
    }
}
