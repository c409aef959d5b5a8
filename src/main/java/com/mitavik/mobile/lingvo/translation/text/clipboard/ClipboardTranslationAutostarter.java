/*
 * A broadcast receiver that opens ClipboardTranslationActivity in a new task whenever it receives
 * an intent.
 */
package com.mitavik.mobile.lingvo.translation.text.clipboard;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts {@link ClipboardTranslationActivity} when a broadcast is received.
 */
public final class ClipboardTranslationAutostarter extends BroadcastReceiver {
    /**
     * The intent's action is not inspected, so any intent delivered to this receiver starts the
     * activity.
     */
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent clipboardTranslationIntent = new Intent(context, ClipboardTranslationActivity.class);
        // The receiver's context is not an activity, and starting an activity from such a context
        // requires FLAG_ACTIVITY_NEW_TASK.
        clipboardTranslationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(clipboardTranslationIntent);
    }
}
