/*
 * Tests copied text translated by two routes: the permanent notification, and return to the app
 * while a setting is on. Settings are written by setting straight into the app's preferences with
 * commit, the same helper ClipboardAutostartTest uses. The clipboard is filled before
 * StartTest.mainScreen, and the later steps depend on that order. The notification's intent is
 * delivered as a popup. Leaving and coming back with new text is then tried with the resume
 * setting off, then on.
 */
package com.mitavik.mobile.lingvo.translation.text.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.mobile.lingvo.translation.text.brief.BriefTranslationActivity;
import com.mitavik.mobile.lingvo.translation.text.brief.BriefTranslationTest;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Copied text translated from the permanent notification and on coming back. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTranslationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    /** Switches a setting as the settings screen writes it. */
    static void setting(int key, boolean on) {
        // commit writes synchronously, so the next read of the preference sees the change.
        ApplicationState.getInstance().preferences.edit().putBoolean(RuntimeEnvironment.getApplication().getString(key), on).commit();
    }

    private static List<String> texts(Activity activity) {
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void notificationTapAndComingBackTranslateCopiedText() {
        setting(R.string.preferenceKeyToTranslateClipboardViaNotification, true);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "book"));
        final Activity main = StartTest.mainScreen();

        // The app's start started the service (the host runs it) and it posts the notification.
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the notification posted with id 1 is checked: its title, its channel and its tap
        // intent.
        final Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals(app.getString(R.string.notificationTitleClipboardTranslation), shadowOf(notification).getContentTitle());
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        // The tap intent must be immutable; the bit test fails when FLAG_IMMUTABLE is absent from
        // its flags.
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        // The intent saved in the pending intent is delivered as the system would, and it must
        // resolve to the popup.
        final BriefTranslationActivity popup = BriefTranslationTest.deliver(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(texts(popup).containsAll(List.of("book", "EnRuBasic", "книга")));

        // Coming back with new copied text opens the text screen only while the setting is on.
        popup.onBackPressed();
        // Back from the popup returns to the main screen.
        assertSame(main, AppStart.settle(popup, null));
        AppStart.leave();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "child"));
        // With only the notification setting on, coming back with child copied keeps the main
        // screen.
        assertSame(main, AppStart.comeBack());
        setting(R.string.preferenceKeyToTranslateClipboardOnAppResuming, true);
        AppStart.leave();
        // Once the resume setting is on, the next return opens the text screen with the copied
        // text already translated.
        final Activity textScreen = AppStart.comeBack();
        assertSame(TextTranslationActivity.class, textScreen.getClass());
        assertTrue(texts(textScreen).containsAll(List.of("child", "ребёнок")));
    }
}
