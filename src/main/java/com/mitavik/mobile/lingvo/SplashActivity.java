/*
 * Launch screen that starts the analytics session once per process, then either goes straight to
 * the word list or, on the first run on a large enough screen, first asks whether to turn on
 * split-screen mode. onResume makes the choice: arrangeScreenSplitting returns true when it has
 * put up the dialog, and each dialog button then calls moveToMainScreen, which starts
 * WordListActivity and finishes the splash. The analytics start and stop flags live on the
 * application object, so a recreated splash does not start or stop the session a second time.
 */
package com.mitavik.mobile.lingvo;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.mitavik.mobile.lingvo.app.LingvoApplication;
import com.mitavik.mobile.lingvo.app.PreferenceUtils;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.utils.FlurryUtils;
import com.mitavik.mobile.lingvo.wordlist.WordListActivity;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    /**
     * Kept so onResume can tell whether the suggestion dialog is still on screen; it stays null
     * until the dialog has been shown.
     */
    private AlertDialog splitScreenDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Logger.d("SplashActivity", "SplashActivity onCreate()");

        startFlurrySession();
    }
    
    /**
     * Returns true only when it has shown the suggestion dialog, which means the caller must not
     * navigate on its own.
     */
    private boolean arrangeScreenSplitting() {
        final boolean screenSplittingSuggested = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this)
                .getBoolean(SplashActivity.this.getString(com.slidingmenu.lib.R.string.key_split_screen_suggested), false);
        if (screenSplittingSuggested) {
            return false;
        }
        // The suggested flag is written before the size check and before the dialog appears, so
        // the question is asked at most once, and a screen that is too small never gets it later
        // either.
        PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit()
                .putBoolean(SplashActivity.this.getString(com.slidingmenu.lib.R.string.key_split_screen_suggested), true)
                .apply();
        
        // Pixel sizes become dp by dividing by density: 1600 px tall at density 2.0 gives 800 dp.
        // The minimum dimension is read in pixels and converted the same way before comparing.
        final DisplayMetrics dm = this.getResources().getDisplayMetrics();
        final float screenHeightInDp = dm.heightPixels / dm.density;
        final float screenWidthInDp = dm.widthPixels / dm.density;
        final float minScreenSizeInDp = this.getResources().getDimension(R.dimen.min_screen_size_to_split_screen) /
                dm.density;
        // Either dimension reaching the minimum is enough, so the orientation does not matter.
        final boolean screenIsEnoughToSplit = (screenWidthInDp >= minScreenSizeInDp ||
                screenHeightInDp >= minScreenSizeInDp);
        if (!screenIsEnoughToSplit) {
            return false;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.screen_splitting_title);
        builder.setMessage(R.string.screen_splitting_suggestion);
        builder.setPositiveButton(this.getString(R.string.dialog_button_enable),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit()
                        .putBoolean(SplashActivity.this.getString(com.slidingmenu.lib.R.string.key_split_screen), true)
                        .apply();
                moveToMainScreen();
            }
        });

        builder.setNegativeButton(this.getString(R.string.dialog_button_disable),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                moveToMainScreen();
            }
        });
        // Not cancelable, so the user must pick a button, and both buttons lead on to the word
        // list.
        builder.setCancelable(false);
        splitScreenDialog = builder.show();
        return true;
    }

    private void moveToMainScreen() {
        final Intent intent = new Intent(SplashActivity.this, WordListActivity.class);
        SplashActivity.this.startActivity(intent);
        SplashActivity.this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Resuming while the dialog is still up must not continue: the suggested flag is already
        // set, so another arrangeScreenSplitting call would return false and skip past the dialog
        // to the word list.
        if (splitScreenDialog != null && splitScreenDialog.isShowing()) {
            return;
        }
        final boolean isDialogOrMessageShown = arrangeScreenSplitting();
        if (isDialogOrMessageShown) {
            return;
        }
        
        moveToMainScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        endFlurrySession();
    }

    private void startFlurrySession() {
        final LingvoApplication app = (LingvoApplication) getApplication();
        // The flag sits on the application, so only the first splash in a process starts the
        // session.
        if (!app.flurryStarted) {
            FlurryUtils.startFlurrySession(this);
            app.flurryStarted = true;

            final String appVersion = getString(R.string.label_about_part);
            // When PreferenceUtils reports a first start for this version label, the event is
            // logged with that label as a parameter.
            if (PreferenceUtils.getInstance().checkFirstStart(appVersion)) {
                Map<String, String> params = new HashMap<>();
                params.put(getString(R.string.flurry_map_key_app_version), appVersion);
                FlurryUtils.logEvent(getString(R.string.flurry_first_start), params);
            }
        }
    }

    private void endFlurrySession() {
        final LingvoApplication app = (LingvoApplication) getApplication();
        // Also kept on the application, so the session is stopped at most once per process.
        if (!app.flurryStopped) {
            FlurryUtils.stopFlurrySession(this);
            app.flurryStopped = true;
        }
    }
}
