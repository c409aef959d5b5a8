/*
 * Singleton that reads the recognition image file on a background task, decodes it into a Bitmap
 * and computes a CRC32 checksum of the file bytes. A generation counter is raised by every load
 * and every cancel. Each load remembers its own value and reports only if that value is still
 * current, so superseded and cancelled loads stay silent. An accepted load stores its checksum and
 * reports success, rotation or failure to its observer.
 */
package com.mitavik.mobile.lingvo.translation.graphics.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.tools.tasks.LongTaskWithResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Loads the recognition image file in the background. Only the latest load reports back, and a
 * cancelled one never does.
 */
public final class ImageRepository {

    public interface ImageLoadObserver {
        void onSuccess(Image image);

        void onRotation(Image image);

        void onFailure();
    }

    public static ImageRepository instance;

    public int checkSum;
    /**
     * Raised by loadImage and cancelLoadingImage, and compared in onCompletion.
     */
    public int loadingGeneration;

    public static synchronized ImageRepository getInstance() {
        if (instance == null) {
            instance = new ImageRepository();
        }
        return instance;
    }

    /** Checksum of the image last loaded. */
    public int getCheckSum() {
        return checkSum;
    }

    public void cancelLoadingImage() {
        // Makes the generation of any pending load stale, so its completion reports nothing.
        loadingGeneration++;
    }

    /** Reports onRotation instead of onSuccess when the image is reloaded after a rotation. */
    public void loadImage(final ImageLoadObserver observer, final boolean afterRotation) {
        // If load A takes generation 1 and load B takes generation 2, A completing later sees 2,
        // not 1, and returns without calling its observer.
        final int generation = ++loadingGeneration;
        new LongTaskWithResult<Image>() {
            @Override
            public Image obtainResult() {
                File file = LingvoFileUtils.getRecognitionImageFile();
                // The buffer is sized to the file's length, and the loop keeps reading because a
                // read may return fewer bytes. A premature end of stream or an IOException yields
                // null, which is reported as failure.
                byte[] bytes = new byte[(int) file.length()];
                try (FileInputStream stream = new FileInputStream(file)) {
                    int read = 0;
                    while (read < bytes.length) {
                        int count = stream.read(bytes, read, bytes.length - read);
                        if (count < 0) return null;
                        read += count;
                    }
                } catch (IOException e) {
                    return null;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // decodeByteArray returns null for data it cannot decode; that is also reported as
                // failure.
                if (bitmap == null) return null;
                CRC32 crc = new CRC32();
                crc.update(bytes);
                // CRC32 gives an unsigned 32-bit value in a long; the int cast keeps those 32
                // bits, so the checksum may be negative.
                return new Image(bitmap, (int) crc.getValue());
            }

            @Override
            public void onCompletion(Image image) {
                if (generation != loadingGeneration) return;
                if (image == null) {
                    observer.onFailure();
                    return;
                }
                // The checksum changes only for accepted, successful loads, so getCheckSum matches
                // the image last delivered.
                checkSum = image.checkSum;
                if (afterRotation) observer.onRotation(image);
                else observer.onSuccess(image);
            }
        }.execute();
    }
}
