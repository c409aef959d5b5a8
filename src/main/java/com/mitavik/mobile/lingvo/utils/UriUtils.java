/*
 * Opens a URI with whatever app handles ACTION_VIEW; a missing handler is caught and returned as
 * false instead of thrown.
 */
package com.mitavik.mobile.lingvo.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class UriUtils {
    /**
     * Returns false when no application opens the URI.
     */
    public static boolean openUri(Context context, Uri uri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
