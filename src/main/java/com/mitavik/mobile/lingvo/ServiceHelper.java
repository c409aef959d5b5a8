/*
 * Shows a toast built from a string resource for the given duration.
 */
package com.mitavik.mobile.lingvo;

import android.content.Context;
import android.widget.Toast;

public final class ServiceHelper {
    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }
}
