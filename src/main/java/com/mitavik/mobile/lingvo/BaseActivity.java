/*
 * Base for the app's screens: it applies the app theme, waits once for the translation engine,
 * sets up the optional bottom navigation bar and, on resume, can launch a search for newly copied
 * clipboard text. onCreate registers an engine observer whose callbacks feed
 * onEngineInitializationFailure and onEngineInitializationSuccess. onPostCreate sets up the bottom
 * bar only when the layout contains one. Subclasses steer the class through three hooks:
 * toOverrideTheme, toTranslateClipboard and getNavigationItemId.
 */
package com.mitavik.mobile.lingvo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;

import com.mitavik.mobile.android.lingvo.engine.ILingvoEngine;
import com.mitavik.mobile.lingvo.app.EngineInitializationObserver;
import com.mitavik.mobile.lingvo.app.Lingvo;
import com.mitavik.mobile.lingvo.app.LingvoApplication;
import com.mitavik.mobile.lingvo.app.LingvoEngineException;
import com.mitavik.mobile.lingvo.card.ClipboardTranslationService;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.utils.ClipboardUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Forwards engine results to the overridable callbacks below; it is held in a field so the
     * same instance can be unregistered later.
     */
    private final EngineInitializationObserver engineInitializationObserver = new EngineInitializationObserver() {
        @Override
        protected void onFailure(LingvoEngineException e) {
            onEngineInitializationFailure(e);
        }

        @Override
        protected void onSuccess(ILingvoEngine engine) {
            onEngineInitializationSuccess(engine);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, because the window and its views start
        // being built from it there.
        if (toOverrideTheme())
            setTheme(LingvoApplication.app().getThemeId());
        super.onCreate(savedInstanceState);
        // Both result callbacks and onDestroy unregister this observer, so an activity listens
        // only until the first result or its destruction. Overrides of the callbacks must call
        // super to keep that.
        Lingvo.getEngineManager().registerEngineObserver(engineInitializationObserver);
    }

    @Override
    protected void onDestroy() {
        Lingvo.getEngineManager().unregisterEngineObserver(engineInitializationObserver);
        super.onDestroy();
    }

    /**
     * The base version only stops listening for engine results.
     */
    protected void onEngineInitializationFailure(LingvoEngineException e) {
        Lingvo.getEngineManager().unregisterEngineObserver(engineInitializationObserver);
    }

    /**
     * The clipboard service starts only after the engine is ready, and only when its preference,
     * false by default, is on.
     */
    protected void onEngineInitializationSuccess(ILingvoEngine engine) {
        Lingvo.getEngineManager().unregisterEngineObserver(engineInitializationObserver);
        // check if clipboard translation notification is enabled and start associated service
        boolean toShowClipboardTranslationNotification = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.key_clipboard_translation_notification), false);
        if (toShowClipboardTranslationNotification) {
            ClipboardTranslationService.start();
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A layout without a view of this id gets no navigation setup at all.
        final BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        if (bottomNavigation == null)
            return;
        if (!LingvoApplication.app().toEnableImageTranslation()) {
            bottomNavigation.getMenu().removeItem(R.id.image_translation);
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Density cancels on both sides, so this compares raw pixel widths: a 720 px screen
            // against an 800 px threshold hides the labels and shows icons only.
            if (metrics.widthPixels / metrics.density < getResources().getDimension(R.dimen.min_screen_width_to_show_labels) / metrics.density) {
                bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
            }
        }
        int navigationItemId = getNavigationItemId();
        // Zero means the subclass marks no item. The selection is set before the listener is
        // attached, so it does not start an activity.
        if (navigationItemId != 0)
            bottomNavigation.setSelectedItemId(navigationItemId);
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Class<?> cls = LingvoApplication.app().getActivityClassToNavigate(item.getItemId());
                if (cls == null)
                    return false;
                Intent intent = new Intent(BaseActivity.this, cls);
                // Brings an existing instance of the target forward instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // reopen activity with the same identifier
                if (bottomNavigation.getSelectedItemId() == item.getItemId())
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Returning false stops the bar from marking the tapped item here; each activity's
                // bar keeps the item chosen through getNavigationItemId.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses can opt out; otherwise this runs on every resume, including the first one
        // after creation.
        if (!toTranslateClipboard())
            return;
        // check if translation of clipboard text on app resuming is enabled
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean toTranslateClipboardOnAppResume = sharedPreferences
                .getBoolean(getString(R.string.key_clipboard_translation_on_app_resuming), false);
        if (!toTranslateClipboardOnAppResume)
            return;
        String clipboardText = ClipboardUtils.getTextFromClipboard();
        // clipboard has no text
        if (clipboardText == null)
            return;
        // check if text in the clipboard was already translated
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lastCheckedClipboardText = preferences.getString(getString(R.string.key_last_copied_text), "");
        // Comparing with the stored text keeps the same clipboard content from being searched on
        // every resume. The stored text lives in the default preferences, so every screen shares
        // it.
        if (clipboardText.equals(lastCheckedClipboardText))
            return;
        // save text as the last checked text before starting the search
        preferences.edit().putString(getString(R.string.key_last_copied_text), clipboardText).apply();
        // An implicit intent with only an action: whichever activity declares this search action
        // receives the clipboard text as EXTRA_TEXT.
        Intent intent = new Intent();
        intent.setAction("com.mitavik.mobile.lingvo.intent.action.SEARCH");
        intent.putExtra(Intent.EXTRA_TEXT, clipboardText);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    protected boolean toTranslateClipboard() {
        return true;
    }

    /**
     * Hook: return false to keep the activity's declared theme instead of the app-chosen one.
     */
    protected boolean toOverrideTheme() {
        return true;
    }

    /**
     * Hook: the bottom-bar item id to show as selected for this screen; 0 selects nothing.
     */
    protected int getNavigationItemId() {
        return 0;
    }
}
