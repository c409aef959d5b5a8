/*
 * Closes a resource without throwing: null is skipped and an IOException is only logged as a
 * warning, so cleanup code can keep going.
 */
package com.mitavik.mobile.lingvo.utils;

import com.mitavik.mobile.lingvo.log.Logger;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtils {
    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.w("CloseableUtils", "close failed: " + e);
        }
    }
}
