package com.mitavik.mobile.lingvo.translation.text.clipboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTranslationTest {
    @Test
    public void explore() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preferenceKeyToTranslateClipboardViaNotification), true)
                .putBoolean(app.getString(R.string.preferenceKeyToTranslateClipboardOnAppResuming), true).commit();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", "book"));
        Activity main = StartTest.mainScreen();
        System.out.println("MAIN " + main.getClass() + AppStart.texts(main.getWindow().getDecorView()));
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("SERVICE " + service);
        ServiceController<ClipboardTranslationService> sc = Robolectric.buildService(ClipboardTranslationService.class, service).create().startCommand(0, 1);
        Notification n = shadowOf(sc.get()).getLastForegroundNotification();
        System.out.println("NOTIF " + n + " " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("POSTED " + shadowOf(nm).getAllNotifications().size() + " channel " + n.getChannelId() + " " + nm.getNotificationChannel(n.getChannelId()));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        ResolveInfo info = app.getPackageManager().resolveActivity(tap, 0);
        com.mitavik.mobile.lingvo.translation.text.brief.BriefTranslationActivity popup = org.robolectric.Robolectric.buildActivity(com.mitavik.mobile.lingvo.translation.text.brief.BriefTranslationActivity.class, tap).setup().windowFocusChanged(true).get();
        AppStart.settle(popup, null);
        System.out.println("POPUP " + AppStart.texts(popup.getWindow().getDecorView()));
        main.onWindowFocusChanged(false);
        cm.setPrimaryClip(ClipData.newPlainText("", "child"));
        main.onWindowFocusChanged(true);
        Activity text = AppStart.settle(main, null);
        System.out.println("RESUMED " + text.getClass() + AppStart.texts(text.getWindow().getDecorView()));
        System.out.println("TAP " + tap + " -> " + (info == null ? null : info.activityInfo.name) + " flags " + Integer.toHexString(shadowOf(n.contentIntent).getFlags()));
    }
}
