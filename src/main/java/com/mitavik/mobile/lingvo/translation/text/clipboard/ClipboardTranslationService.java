/*
 * A foreground service that keeps a notification offering to translate the clipboard. start and
 * stop build an explicit intent on the application context. onCreate registers the clipboard
 * listener and builds the first notification at once. Each later clipboard change rebuilds the
 * notification and calls startForeground with the same id, which replaces the shown notification.
 * onDestroy unregisters the listener, so no rebuilds happen after the service stops.
 */
package com.mitavik.mobile.lingvo.translation.text.clipboard;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.communication.UserCommunication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.PendingIntentFlagMaker;

public final class ClipboardTranslationService extends Service {
    public final ClipboardManager.OnPrimaryClipChangedListener clipboardListener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            String clipboardContent = Clipboard.getInstance().getText();
            String contentTitle = getString(R.string.notificationTextTapToTranslate);
            // Before Android Q the title gets the clipboard text appended in quotes after a space.
            // From Q onward a background app usually cannot read the clipboard, so only the
            // resource text is shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && clipboardContent != null) {
                contentTitle += " \"" + clipboardContent + "\"";
            }
            // An implicit intent that the system resolves to whichever activity declares this
            // action.
            Intent intent = new Intent("com.mitavik.mobile.lingvo.intent.action.TRANSLATE_CLIPBOARD");
            int flags = PendingIntentFlagMaker.make(PendingIntent.FLAG_UPDATE_CURRENT, false);
            // With request code 0 and FLAG_UPDATE_CURRENT, every rebuild refers to the same
            // pending intent instead of creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(ClipboardTranslationService.this, 0, intent, flags);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(ClipboardTranslationService.this, UserCommunication.getInstance().getTranslationChannelId());
            builder.setTicker(getString(R.string.notificationTitleClipboardTranslation));
            builder.setContentTitle(getString(R.string.notificationTitleClipboardTranslation));
            builder.setContentText(contentTitle);
            builder.setSmallIcon(R.drawable.push_icon_new);
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_NONE);
            builder.setContentIntent(pendingIntent);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setSound(null);
            builder.setVibrate(null);
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            Notification notification = builder.build();
            // Reusing id 1 updates the single notification in place. The first call, made from
            // onCreate, makes the service foreground promptly after startForegroundService.
            startForeground(1, notification);
        }
    };

    public static void start() {
        // ContextCompat uses startForegroundService on Android O and later and startService on
        // earlier versions.
        ContextCompat.startForegroundService(LingvoApplication.getContext(), getIntent());
    }

    public static void stop() {
        LingvoApplication.getContext().stopService(getIntent());
    }

    /* Overridden methods */

    @Override
    public void onCreate() {
        super.onCreate();
        Clipboard.getInstance().addListener(clipboardListener);
        clipboardListener.onPrimaryClipChanged();
    }

    @Override
    public void onDestroy() {
        Clipboard.getInstance().removeListener(clipboardListener);
    }

    @Override
    public void attachBaseContext(Context baseContext) {
        // Wraps the base context with the app's localization, so the getString calls used for the
        // notification pick the app's chosen language.
        super.attachBaseContext(LingvoApplication.getInstance().getBaseContextForCurrentLocalization(baseContext));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service; it runs only when started.
        return null;
    }

    public static Intent getIntent() {
        return new Intent(LingvoApplication.getContext(), ClipboardTranslationService.class);
    }
}
