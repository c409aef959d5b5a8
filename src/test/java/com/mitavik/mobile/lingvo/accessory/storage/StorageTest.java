/*
 * Drives a move of the dictionary folder to a second storage from start to finish. The settings
 * screen picks the card. Leaving the settings raises a restart dialog, and confirming it restarts
 * into the storage screen, which moves the files and restarts the app again.
 * UnavailableStorageTest reuses ShadowMemoryCard and the static helpers here. The test then checks
 * that the card folder lists the same file names, that the internal folder is empty, that the
 * current-storage preference names the card, and that a lookup through the engine still finds a
 * translation.
 */
package com.mitavik.mobile.lingvo.accessory.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.mitavik.mobile.lingvo.accessory.settings.SettingsActivity;
import com.mitavik.mobile.lingvo.accessory.settings.SettingsTest;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.ResourceType;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Moving the dictionaries to a second storage (a memory card) chosen in the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StorageTest.ShadowMemoryCard.class)
public class StorageTest {
    /** The device has a memory card: a second app folder among the external files dirs. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class ShadowMemoryCard extends ShadowContextImpl {
        /**
         * Root folder of the card: a temp directory made when the class is loaded. The app's
         * folder on it is the subpath given in getExternalFilesDirs.
         */
        static final File card;

        static {
            try {
                // A static initializer cannot throw a checked exception, so an IOException is
                // wrapped. The failure then surfaces as ExceptionInInitializerError when the
                // shadow class loads.
                card = Files.createTempDirectory("card").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            // Index 0 stays the primary directory from the base shadow, and index 1 is a path
            // under the card, so the app sees two external folders. The second entry is only a
            // File path, and nothing here creates its directories.
            return new File[]{getExternalFilesDir(type), new File(card, "Android/data/com.mitavik.mobile.lingvo.market/files")};
        }
    }

    /**
     * Looks up a string in the default shared preferences by the key's resource id. It returns
     * null when the key was never set.
     */
    static String preference(int keyId) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(RuntimeEnvironment.getApplication().getString(keyId), null);
    }

    /** Lets the storage change start (2 s after the screen) and waits until the app restarts. */
    static Intent storageChangeUntilRestart() {
        // idleFor moves the main looper's clock 2 s ahead so the delayed change starts. Then up to
        // 500 rounds of a 20 ms real sleep plus idle (about 10 s at most) give the move time to
        // finish and let its posted results run.
        return SettingsTest.untilRestart(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (int i = 0; i < 500; i++) {
                sleep();
                shadowOf(Looper.getMainLooper()).idle();
            }
        });
    }

    /**
     * A 20 ms real pause. An interrupt is not swallowed: the thread's interrupted flag is set
     * again.
     */
    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void movedDictionariesAreLoadedFromTheCard() throws IOException {
        // Index 0 is taken as the internal dictionary folder. Its path and contents are captured
        // before anything moves.
        final File internal = LingvoFileUtils.getFolders(ResourceType.DICTIONARY).get(0);
        SettingsActivity settings = (SettingsActivity) SettingsTest.drawer(StartTest.mainScreen(), R.id.settings);
        final String[] internalFiles = internal.list();
        // The move is only meaningful if there are files to move.
        assertTrue(internalFiles.length > 0);
        // Chooses the card's root path as the new storage. This only records the choice; nothing
        // is moved yet.
        SettingsTest.choose(settings, R.string.key_new_storage, ShadowMemoryCard.card.getPath());
        settings.onBackPressed();
        // Leaving the settings after a storage change posts the restart dialog, and idle lets it
        // show.
        shadowOf(Looper.getMainLooper()).idle();
        final androidx.appcompat.app.AlertDialog restart = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog restarts the app. untilRestart hands back the intent that the
        // restart starts.
        final Intent splash = SettingsTest.untilRestart(() -> restart.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick());

        // With a new storage pending, the restarted app settles on the storage screen instead of
        // the main one.
        final Activity storage = AppStart.settle(null, splash);
        assertEquals(StorageActivity.class, storage.getClass());
        final Intent next = storageChangeUntilRestart();

        final File moved = new File(ShadowMemoryCard.card, "Android/data/com.mitavik.mobile.lingvo.market/files/Dictionaries");
        // The file names read from the card must equal the list taken from the internal folder
        // before the move.
        assertEquals(Arrays.asList(internalFiles), Arrays.asList(moved.list()));
        assertEquals(0, internal.list().length);
        assertEquals(ShadowMemoryCard.card.getPath(), preference(R.string.key_current_storage));

        // The next start works from the card: the engine loads the dictionaries from there.
        assertEquals(moved, LingvoFileUtils.getActualFolder(ResourceType.DICTIONARY));
        // The dictionaries are reloaded before the next screen settles, so the lookup below is
        // served from the moved files.
        Engine.getInstance().reloadDictionaries();
        final TextTranslationActivity main = (TextTranslationActivity) AppStart.settle(null, next);
        ((EditText) main.findViewById(R.id.translatedText)).setText("cat");
        AppStart.settle(main, null);
        // Typing "cat" must bring up its expected translation somewhere in the window's texts.
        assertTrue(AppStart.texts(main.getWindow().getDecorView()).contains("кошка"));
    }
}
