/*
 * Runs a foreground service that watches the system clipboard and keeps an ongoing notification
 * showing the current clipped text. The static start and stop methods drive the service through
 * the application context. Each start command registers the listener and calls it once, so the
 * notification is built and startForeground is reached right away. Every later clipboard change
 * rebuilds the notification, and tapping it fires an activity intent to translate the clipboard.
 * onDestroy unregisters the listener.
 */
package com.mitavik.mobile.lingvo.card;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.mitavik.mobile.lingvo.app.LingvoApplication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.utils.ClipboardUtils;

public final class ClipboardTranslationService extends Service {

    /**
     * The same id is used for every startForeground call, so a rebuild replaces the one
     * notification rather than adding another.
     */
    public final int NOTIFICATION_ID = 1;

    public ClipboardTranslationService() {
    }

    public static void start() {
        Intent startIntent = new Intent(LingvoApplication.app(), ClipboardTranslationService.class);
        // A service started this way must call startForeground soon; onStartCommand does so by
        // invoking the listener directly.
        ContextCompat.startForegroundService(LingvoApplication.app(), startIntent);
    }

    public static void stop() {
        Intent startIntent = new Intent(LingvoApplication.app(), ClipboardTranslationService.class);
        LingvoApplication.app().stopService(startIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Removing before adding stops repeated start commands from registering the listener more
        // than once.
        clipboard.removePrimaryClipChangedListener(clipboardListener);
        clipboard.addPrimaryClipChangedListener(clipboardListener);
        clipboardListener.onPrimaryClipChanged();
        // Sticky restarts come back through onStartCommand, which re-registers the listener and
        // rebuilds the notification.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ClipboardManager clipboard =
                (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.removePrimaryClipChangedListener(clipboardListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final ClipboardManager.OnPrimaryClipChangedListener clipboardListener =
            new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    String text = ClipboardUtils.getTextFromClipboard();
                    String notificationText = getString(R.string.clipboard_translation_text);
                    // If the clipboard text is null, only the base string is shown; if it is hi,
                    // the text becomes the base string followed by a space and "hi" in quotes.
                    if (text != null) {
                        notificationText += " \"" + text + "\"";
                    }
                    Intent intent = new Intent("com.mitavik.mobile.lingvo.intent.action.TRANSLATE_CLIPBOARD");
                    // With request code 0 and FLAG_UPDATE_CURRENT, each rebuild updates the same
                    // pending intent.
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            ClipboardTranslationService.this, 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Notification notification =
                            new NotificationCompat
                                    .Builder(ClipboardTranslationService.this,
                                    LingvoApplication.getTranslationChannelId())
                                    .setWhen(0)
                                    .setTicker(getString(R.string.clipboard_translation_title))
                                    .setContentTitle(getString(R.string.clipboard_translation_title))
                                    .setContentText(notificationText)
                                    .setSmallIcon(2131230944)
                                    .setBadgeIconType(NotificationCompat.BADGE_ICON_NONE)
                                    .setContentIntent(pendingIntent)
                                    .build();
                    // Calling this again with the same id updates the notification that is already
                    // shown.
                    startForeground(NOTIFICATION_ID, notification);
                }
            };
}
