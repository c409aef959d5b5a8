/*
 * Responds to any broadcast it receives by opening the clipboard-translation screen, ignoring
 * whatever the incoming intent carries.
 */
package com.mitavik.mobile.lingvo.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts {@link ClipboardTranslationActivity}.
 */
public final class ClipboardTranslationAutostarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startIntent = new Intent(context, ClipboardTranslationActivity.class);
        // The receiver's context is not an activity, so the launch needs a new-task flag.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startIntent);
    }
}
