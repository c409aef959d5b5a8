package com.mitavik.mobile.lingvo.translation.text.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.mobile.lingvo.translation.text.brief.BriefTranslationActivity;
import com.mitavik.mobile.lingvo.translation.text.brief.BriefTranslationTest;
import com.mitavik.stubs.host.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** Copied text translated from the permanent notification, on coming back, and after boot. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTranslationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    /** Switches a setting as the settings screen writes it. */
    private void setting(int key, boolean on) {
        ApplicationState.getInstance().preferences.edit().putBoolean(app.getString(key), on).commit();
    }

    @After
    public void settingsOff() {
        setting(R.string.preferenceKeyToTranslateClipboardViaNotification, false);
        setting(R.string.preferenceKeyToTranslateClipboardOnAppResuming, false);
    }

    private Intent nextStartedService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(ClipboardTranslationService.class.getName()))
                return intent;
        return null;
    }

    private static List<String> texts(Activity activity) {
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void notificationTapAndComingBackTranslateCopiedText() {
        setting(R.string.preferenceKeyToTranslateClipboardViaNotification, true);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "book"));
        final Activity main = StartTest.mainScreen();

        // The app's start started the service; the system creates it and it posts the notification.
        Robolectric.buildService(ClipboardTranslationService.class, nextStartedService()).create();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.notificationTitleClipboardTranslation), shadowOf(notification).getContentTitle());
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        final BriefTranslationActivity popup = BriefTranslationTest.deliver(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(texts(popup).containsAll(List.of("book", "EnRuBasic", "книга")));

        // Coming back with new copied text opens the text screen only while the setting is on.
        main.onWindowFocusChanged(false);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "child"));
        main.onWindowFocusChanged(true);
        assertSame(main, AppStart.settle(main, null));
        setting(R.string.preferenceKeyToTranslateClipboardOnAppResuming, true);
        main.onWindowFocusChanged(false);
        main.onWindowFocusChanged(true);
        final Activity textScreen = AppStart.settle(main, null);
        assertSame(TextTranslationActivity.class, textScreen.getClass());
        assertTrue(texts(textScreen).containsAll(List.of("child", "ребёнок")));
    }

    @Test
    public void onlyNewTextIsTakenFromClipboard() {
        final Clipboard copied = Clipboard.getInstance();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "sun"));
        assertEquals("sun", copied.getTextIfChanged());
        assertNull(copied.getTextIfChanged());
        assertEquals("sun", copied.getText());
        clipboard.setPrimaryClip(new ClipData(new ClipDescription("", new String[]{"image/png"}),
                new ClipData.Item(Uri.parse("content://pictures/1"))));
        assertNull(copied.getText());
        assertNull(copied.getTextIfChanged());
    }

    @Test
    public void bootBringsClipboardNotificationBack() {
        final Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        final ComponentName autostarter = new ComponentName(app, ClipboardTranslationAutostarter.class);
        assertTrue(app.getPackageManager().queryBroadcastReceivers(boot.setPackage(app.getPackageName()), 0).isEmpty());
        // The clipboard notification setting enables the receiver.
        app.getPackageManager().setComponentEnabledSetting(autostarter, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        setting(R.string.preferenceKeyToTranslateClipboardViaNotification, true);
        assertEquals(autostarter.getClassName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);

        new ClipboardTranslationAutostarter().onReceive(app, boot);
        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ClipboardTranslationActivity.class.getName(), started.getComponent().getClassName());
        final ActivityController<ClipboardTranslationActivity> screen =
                Robolectric.buildActivity(ClipboardTranslationActivity.class, started).setup();
        assertNotNull(nextStartedService());
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(screen.get().isFinishing());
    }
}
