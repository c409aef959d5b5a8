/*
 * Builds each archive download address from the current server root, one helper per product kind.
 */
package com.mitavik.mobile.lingvo.shop.model;

import android.net.Uri;

/**
 * Download addresses of the zip archives: {root}/files/{dictionaries|morphologies|sounds}/{id}.zip.
 */
public final class ServerUriUtils {

    public static Uri getDictionaryUri(String dictionaryId) {
        return getFileUri("dictionaries", dictionaryId);
    }

    public static Uri getMorphologyUri(String decimalLanguageId) {
        return getFileUri("morphologies", decimalLanguageId);
    }

    public static Uri getSoundUri(String soundId) {
        return getFileUri("sounds", soundId);
    }

    private static Uri getFileUri(String folder, String id) {
        // appendPath encodes the segment, so id "en" becomes the segment "en.zip" under the chosen
        // folder.
        return LingvoServerClient.createRootUriBuilder().appendPath("files").appendPath(folder).appendPath(id + ".zip").build();
    }
}
