/*
 * Picks the dark theme in settings and checks that leaving settings shows the restart message. It
 * checks that confirming ends the process and queues an intent for SplashActivity that clears the
 * task in a new one. Finally it checks that the app started from that intent resolves colorPrimary
 * to the dark theme's colour.
 */
package com.mitavik.mobile.lingvo.accessory.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitavik.mobile.lingvo.accessory.splash.SplashActivity;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A setting that needs a restart: the restart dialog restarts the app, which applies it. */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {
    @Test
    public void themeChangeAsksForRestartAndRestartAppliesIt() {
        SettingsActivity settings = (SettingsActivity) SettingsTest.drawer(StartTest.mainScreen(), R.id.settings);
        SettingsTest.choose(settings, R.string.preferenceKeyTheme, settings.getString(R.string.preferenceValueThemeDark));
        // After a theme change, Back brings up the restart dialog checked below.
        settings.onBackPressed();
        SettingsTest.idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.messageApplicationRestart),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        final Intent restart = SettingsTest.untilRestart(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Without a new task the system ignores the clearing, and the old screens stay below.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Starting from the restart intent with no previous screen mimics the fresh process the
        // restart would create.
        final Activity main = AppStart.settle(null, restart);
        assertEquals(TextTranslationActivity.class, main.getClass());
        final TypedValue primary = new TypedValue();
        // With resolveRefs true the colour reference is followed, so data holds the colour value
        // itself.
        main.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(main.getColor(R.color.colorPrimaryDarkTheme), primary.data);
    }

}
