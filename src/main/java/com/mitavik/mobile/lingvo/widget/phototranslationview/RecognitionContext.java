/*
 * Loads the photo shown on the photo page as a downscaled Preview and keeps two process-wide
 * values about it in static volatile fields: the CRC32 checksum of the file's bytes and the
 * rotation the preview is shown with. loadPreview reads the file three times: once for the
 * checksum, once for the image bounds, and once for the sampled bitmap. The checksum is stored
 * only after the bitmap decodes, so a failed load leaves the previous photo's checksum in place.
 */
package com.mitavik.mobile.lingvo.widget.phototranslationview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitavik.mobile.lingvo.utils.Preview;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The photo on the photo page: its checksum (which tells whether saved word rectangles belong to
 * it) and the rotation it is shown with.
 */
public final class RecognitionContext {
    public interface LoadImageCallback {
        void onImageLoaded(Preview preview);

        void onErrorLoadingImage();
    }

    /**
     * Holds the CRC32 value cast to int, so it can be negative; it stays 0 until a preview loads.
     */
    private static volatile int checkSum;
    private static volatile float rotationPreview;

    public static int getCheckSum() {
        return checkSum;
    }

    public static float getRotationPreview() {
        return rotationPreview;
    }

    static void setRotationPreview(float rotation) {
        rotationPreview = rotation;
    }

    /**
     * Decodes the photo, scaled down by powers of two to about the given size, and takes its
     * checksum.
     */
    static Preview loadPreview(File file, int maxWidth, int maxHeight) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream input = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                crc.update(buffer, 0, count);
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(file, options);
        // A bounds-only decode returns no bitmap but fills outWidth and outHeight; non-positive
        // values mean the header could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + file);
        }
        // Doubles the sample size while halving once more would still leave both sides at least
        // the requested size. Example: 4000x3000 with max 1000x1000 gives 2000x1500 (passes, size
        // 2), then 1000x750 (height fails), so the size stays 2.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        // Saved before the second decode because that decode overwrites outWidth with the sampled
        // width.
        int fullWidth = options.outWidth;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(file, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + file);
        }
        checkSum = (int) crc.getValue();
        // The scale is decoded width over full width, e.g. 2000 / 4000 = 0.5.
        return new Preview(bitmap, (float) bitmap.getWidth() / fullWidth);
    }

    /**
     * Opens a fresh stream per call, since decodeStream consumes it, and closes it once decoding
     * returns.
     */
    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        try (InputStream input = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(input, null, options);
        }
    }
}
