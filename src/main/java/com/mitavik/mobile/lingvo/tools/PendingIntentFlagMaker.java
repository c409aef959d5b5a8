/*
 * Adds the mutability flag that PendingIntent needs: FLAG_MUTABLE from API 31 (S) and
 * FLAG_IMMUTABLE from API 23 (M). Older versions get the flags back unchanged.
 */
package com.mitavik.mobile.lingvo.tools;

import android.app.PendingIntent;
import android.os.Build;

public final class PendingIntentFlagMaker {

    public static int make(int flags, boolean forMutableIntent) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (forMutableIntent) {
            if (sdkVersion < Build.VERSION_CODES.S) {
                return flags;
            }
            flags |= PendingIntent.FLAG_MUTABLE;
        } else {
            if (sdkVersion < Build.VERSION_CODES.M) {
                return flags;
            }
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
