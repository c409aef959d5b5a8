/*
 * Robolectric helpers and a test for the settings screen. drawer opens a screen from the
 * navigation drawer, and tap and choose work the preference list as a user would. state reads a
 * component's enabled setting. untilRestart turns the app's process exit into an exception and
 * resets ApplicationState, so the next start reads the settings afresh. The test toggles the
 * clipboard and selected-text options, sets text size and stress style, and checks that the word
 * list and the translation card show them.
 */
package com.mitavik.mobile.lingvo.accessory.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.result.detailed.DetailedTranslationFragment;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.mobile.lingvo.translation.text.clipboard.ClipboardTranslationAutostarter;
import com.mitavik.mobile.lingvo.translation.text.clipboard.ClipboardTranslationService;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.Arrays;

/** The settings screen from the drawer: each change shows where the app applies it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Runs the menu item's action as a drawer tap would, then returns the screen AppStart.settle
     * gives back.
     */
    public static Activity drawer(Activity screen, int id) {
        ((NavigationView) screen.findViewById(R.id.navigation)).getMenu().performIdentifierAction(id, 0);
        return AppStart.settle(screen, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference's row, as a user would. */
    public static void tap(SettingsActivity settings, int keyId) {
        final SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.settingsFragment);
        final PreferenceScreen screen = fragment.getPreferenceScreen();
        final Preference preference = fragment.findPreference(settings.getString(keyId));
        final ListAdapter adapter = screen.getRootAdapter();
        final ListView list = fragment.getView().findViewById(android.R.id.list);
        // Finds the row by identity in the root adapter; onItemClick needs the list position
        // including header rows, hence the offset, and a key with no row taps nothing.
        for (int position = 0; position < adapter.getCount(); position++)
            if (adapter.getItem(position) == preference)
                screen.onItemClick(list, null, position + list.getHeaderViewsCount(), position);
        idle();
    }

    /** Taps a list preference and picks the entry with the given value. */
    public static void choose(SettingsActivity settings, int keyId, String value) {
        tap(settings, keyId);
        final ListPreference preference = (ListPreference) ((SettingsFragment) settings.getFragmentManager()
                .findFragmentById(R.id.settingsFragment)).findPreference(settings.getString(keyId));
        // Tapping a ListPreference opens its choice dialog as the latest alert dialog; the item
        // index is the value's place in the entry values.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(Arrays.asList(preference.getEntryValues()).indexOf(value));
        idle();
    }

    static int state(Class<?> component) {
        final Application app = RuntimeEnvironment.getApplication();
        // Returns one of the PackageManager COMPONENT_ENABLED_STATE constants, DEFAULT when the
        // app never set one.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component.getName()));
    }


    /** Thrown instead of ending the process. */
    static final class Exit extends SecurityException {
        /**
         * Being an unchecked SecurityException lets checkExit throw it, and it lands in
         * untilRestart's catch for RuntimeException.
         */
        Exit(int status) {
            super("exit " + status);
        }
    }

    /**
     * Runs the action until the app ends its process and returns the intent it started last. The
     * next start reads the settings again, as a new process would.
     */
    @SuppressWarnings("removal")
    public static Intent untilRestart(Runnable action) {
        final Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Permission checks all pass so the test runs normally; only System.exit, through
        // checkExit, is turned into Exit, which keeps the exit from ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) {}
            @Override public void checkPermission(Permission permission, Object context) {}
            @Override public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            action.run();
            idle();
            // AssertionError is an Error, not a RuntimeException, so the catch below lets it
            // through and the test fails when no exit happened.
            throw new AssertionError("The app did not end its process");
        } catch (RuntimeException e) {
            Throwable cause = e;
            // The Exit may arrive wrapped in other RuntimeExceptions, so the cause chain is walked
            // to find it.
            while (cause != null && !(cause instanceof Exit))
                cause = cause.getCause();
            // Passes only for exit status 0; with no Exit in the chain, the compared text is the
            // caught exception itself, so the failure shows it.
            assertEquals("exit 0", String.valueOf(cause == null ? e : cause.getMessage()));
        } finally {
            // Removing the manager in finally keeps it out of later tests even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
        // Clears the cached state so the next start rebuilds it from stored settings, as a new
        // process would.
        ApplicationState.instance = null;
        // The queue was drained before the action, so this is the first activity start queued
        // after it.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void switchesTextSizeAndStressTakeEffect() {
        final Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = (SettingsActivity) drawer(StartTest.mainScreen(), R.id.settings);

        // The first tap turns clipboard translation on, enabling the autostarter component and
        // starting the service; the second tap reverses both.
        tap(settings, R.string.preferenceKeyToTranslateClipboardViaNotification);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ClipboardTranslationAutostarter.class));
        assertEquals(ClipboardTranslationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        tap(settings, R.string.preferenceKeyToTranslateClipboardViaNotification);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ClipboardTranslationAutostarter.class));
        assertEquals(ClipboardTranslationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        final ComponentName alias = new ComponentName(app, "com.mitavik.mobile.lingvo.translation.text.brief.TranslationAsCustomTextSelectionAction");
        // The selected-text alias starts enabled, so the first tap disables it.
        tap(settings, R.string.preferenceKeyToTranslateSelectedText);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(alias));
        tap(settings, R.string.preferenceKeyToTranslateSelectedText);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(alias));

        choose(settings, R.string.preferenceKeyTranslationListTextSize, settings.getString(R.string.preferenceValueTranslationListLargeTextSize));
        choose(settings, R.string.key_stress, settings.getString(R.string.key_underlined_stress));
        // These need no restart: Back closes the screen.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        final TextTranslationActivity main = (TextTranslationActivity) AppStart.settle(settings, null);
        final EditText text = main.findViewById(R.id.translatedText);
        // Typing alone fills the word list; its first row's heading must use the large text size
        // chosen above.
        text.setText("cat");
        AppStart.settle(main, null);
        final ListView list = main.findViewById(android.R.id.list);
        final TextView heading = list.getChildAt(0).findViewById(R.id.translatedText);
        assertEquals("cat", heading.getText().toString());
        assertEquals(app.getResources().getDimension(R.dimen.wordListFontSizeLarge), heading.getTextSize(), 0.01);

        // The card shows the stress marks as chosen once its page has loaded.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppStart.settle(main, null);
        final WebView card = ((DetailedTranslationFragment) main.getCurrentDetailFragment()).getTranslationView();
        // The shadow WebView runs no pages, so the test reports the finished load itself; the app
        // then answers by loading the showAccent script URL.
        shadowOf(card).getWebViewClient().onPageFinished(card, shadowOf(card).getLastLoadedUrl());
        assertEquals("javascript:showAccent('underlined')", shadowOf(card).getLastLoadedUrl());
    }
}
