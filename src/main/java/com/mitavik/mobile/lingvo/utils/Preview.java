package com.mitavik.mobile.lingvo.utils;

import android.graphics.Bitmap;

/**
 * A photo as loaded for display, scaled down to the view.
 */
public final class Preview {
    public final Bitmap bitmap;
    /**
     * Scale from the photo's pixels to the preview's pixels.
     */
    public final float scale;

    public Preview(Bitmap bitmap, float scale) {
        this.bitmap = bitmap;
        this.scale = scale;
    }
}
