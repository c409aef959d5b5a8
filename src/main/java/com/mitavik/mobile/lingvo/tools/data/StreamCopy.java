/*
 * Copies an input stream to an output stream in 8 KB chunks until read returns -1, then flushes
 * the output. Neither stream is closed. An optional observer receives the running byte total after
 * each read and before that chunk is written, and it may throw InterruptedException to stop the
 * copy part-way.
 */
package com.mitavik.mobile.lingvo.tools.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopy {

    public interface ProgressObserver {
        void onChange(int processedSize) throws InterruptedException;
    }

    public static void perform(InputStream inputStream, OutputStream outputStream)
            throws IOException {
        try {
            // With a null observer onChange is never called, so this catch cannot fire.
            perform(inputStream, outputStream, null);
        } catch (InterruptedException ignored) {
        }
    }

    public static void perform(InputStream inputStream, OutputStream outputStream, ProgressObserver progressListener)
            throws InterruptedException, IOException {

        final int KB = 1024;
        byte[] buffer = new byte[8 * KB];

        int size = 0;
        while (true) {
            int readSize = inputStream.read(buffer);
            if (readSize == -1)
                break;
            if (progressListener != null) {
                size += readSize;
                progressListener.onChange(size);
            }
            outputStream.write(buffer, 0, readSize);
        }
        outputStream.flush();
    }
}
