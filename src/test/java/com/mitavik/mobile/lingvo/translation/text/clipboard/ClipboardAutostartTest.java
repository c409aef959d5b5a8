/*
 * Tests the Clipboard wrapper's change detection and the boot receiver that brings back the
 * clipboard screen, building components directly instead of starting the app. The fields hold the
 * application and its ClipboardManager. setting comes from ClipboardTranslationTest, and
 * settingsOff turns both clipboard settings off after each test so neither carries over. The boot
 * test relies on the receiver being disabled until enabled. It also relies on
 * ClipboardTranslationActivity starting ClipboardTranslationService and finishing only after a
 * delay.
 */
package com.mitavik.mobile.lingvo.translation.text.clipboard;

import static com.mitavik.mobile.lingvo.translation.text.clipboard.ClipboardTranslationTest.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.mitavik.mobile.lingvo.market.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The clipboard's record of new text, and the notification's return after boot, with no start of
 * the app in this JVM (a class of its own: ClipboardTranslationTest's start leaves work going).
 */
@RunWith(RobolectricTestRunner.class)
public class ClipboardAutostartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    @After
    public void settingsOff() {
        setting(R.string.preferenceKeyToTranslateClipboardViaNotification, false);
        setting(R.string.preferenceKeyToTranslateClipboardOnAppResuming, false);
    }

    /**
     * Drains started services until it finds one for ClipboardTranslationService; other services
     * are taken off the queue and dropped. Null means no such service was started.
     */
    private Intent nextStartedService() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.getComponent().getClassName().equals(ClipboardTranslationService.class.getName()))
                return intent;
        return null;
    }

    @Test
    public void onlyNewTextIsTakenFromClipboard() {
        // getTextIfChanged returns the text only the first time after a change, while getText
        // returns the current text on every call.
        final Clipboard copied = Clipboard.getInstance();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "sun"));
        assertEquals("sun", copied.getTextIfChanged());
        // A second read with no new clip gives null, even though the text is still there.
        assertNull(copied.getTextIfChanged());
        assertEquals("sun", copied.getText());
        // A clip holding only a URI with an image type has no text: getText is null and the change
        // yields no text either.
        clipboard.setPrimaryClip(new ClipData(new ClipDescription("", new String[]{"image/png"}),
                new ClipData.Item(Uri.parse("content://pictures/1"))));
        assertNull(copied.getText());
        assertNull(copied.getTextIfChanged());
    }

    @Test
    public void bootBringsClipboardNotificationBack() {
        final Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        final ComponentName autostarter = new ComponentName(app, ClipboardTranslationAutostarter.class);
        // Before the setting the receiver is disabled, so a boot broadcast to this package finds
        // no receiver.
        assertTrue(app.getPackageManager().queryBroadcastReceivers(boot.setPackage(app.getPackageName()), 0).isEmpty());
        // The clipboard notification setting enables the receiver.
        app.getPackageManager().setComponentEnabledSetting(autostarter, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        setting(R.string.preferenceKeyToTranslateClipboardViaNotification, true);
        assertEquals(autostarter.getClassName(),
                app.getPackageManager().queryBroadcastReceivers(boot, 0).get(0).activityInfo.name);

        // onReceive is called directly rather than through a broadcast, and what it starts is the
        // clipboard activity.
        new ClipboardTranslationAutostarter().onReceive(app, boot);
        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ClipboardTranslationActivity.class.getName(), started.getComponent().getClassName());
        final ActivityController<ClipboardTranslationActivity> screen =
                Robolectric.buildActivity(ClipboardTranslationActivity.class, started).setup();
        assertNotNull(nextStartedService());
        // Back does not finish the screen at once; isFinishing turns true only after a second of
        // looper time.
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(screen.get().isFinishing());
    }
}
