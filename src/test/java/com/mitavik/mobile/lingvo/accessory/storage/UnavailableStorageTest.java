/*
 * Covers two ways a storage can be gone. First, a new storage recorded earlier points to a folder
 * that does not exist. The next launch lands on the storage screen, which reports the failure and
 * sets the new storage back to internal, and pressing back restarts into the splash screen.
 * Second, both the current and the new storage point to that folder, and choosing internal storage
 * in the settings takes effect at once, with no storage screen. ShadowMemoryCard supplies the card
 * path from which the missing one is made.
 */
package com.mitavik.mobile.lingvo.accessory.storage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.accessory.settings.SettingsActivity;
import com.mitavik.mobile.lingvo.accessory.settings.SettingsTest;
import com.mitavik.mobile.lingvo.accessory.splash.SplashActivity;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A storage that is gone: the move is undone, or the settings leave it at once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageTest.ShadowMemoryCard.class)
public class UnavailableStorageTest {
    @Test
    public void unavailableStorageIsRolledBackOrLeftAtOnce() {
        final Activity main = StartTest.mainScreen();
        final String internal = main.getString(R.string.key_internal_storage);
        // Adding a suffix to the card's temp folder names a path that was never created.
        final String gone = StorageTest.ShadowMemoryCard.card.getPath() + "-removed";
        // A storage chosen earlier is gone at the next start: the move fails and is undone.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(main.getString(R.string.key_new_storage), gone).commit();
        // Drops the cached ApplicationState so the launch builds a fresh one from the edited
        // preferences.
        ApplicationState.instance = null;
        final Activity storage = AppStart.launch();
        assertEquals(StorageActivity.class, storage.getClass());
        // Moves the clock past the 2 s delay after which the storage change starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final TextView message = storage.findViewById(com.mitavik.mobile.rtr.R.id.message);
        final String failure = String.format("Unavailable %s. Check external SD-card", gone);
        // Polls up to 100 rounds of 20 ms (about 2 s) until both the failure text and the
        // rolled-back preference are in place, because the outcome arrives over time.
        for (int i = 0; i < 100 && !(message.getText().toString().equals(failure)
                && StorageTest.preference(R.string.key_new_storage).equals(internal)); i++) {
            StorageTest.sleep();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failure, message.getText().toString());
        assertEquals(internal, StorageTest.preference(R.string.key_new_storage));
        // Backing out of the storage screen restarts the app, and the intent it starts must open
        // the splash screen.
        final Intent splash = SettingsTest.untilRestart(storage::onBackPressed);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // The screen the restart settles on serves as the host for the settings drawer below.
        final Activity restarted = AppStart.settle(null, splash);

        // The dictionaries' storage is gone: choosing the internal one in the settings applies at once.
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString(main.getString(R.string.key_current_storage), gone)
                .putString(main.getString(R.string.key_new_storage), gone).commit();
        // Cleared again for the same reason: the settings must see the storage paths just written.
        ApplicationState.instance = null;
        final SettingsActivity settings = (SettingsActivity) SettingsTest.drawer(restarted, R.id.settings);
        SettingsTest.choose(settings, R.string.key_new_storage, internal);
        // The current storage already holds the chosen value right after choose returns, with no
        // move or restart in between.
        assertEquals(internal, StorageTest.preference(R.string.key_current_storage));
    }
}
