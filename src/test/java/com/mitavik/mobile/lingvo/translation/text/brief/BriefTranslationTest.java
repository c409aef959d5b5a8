/*
 * Tests the popup that other apps open with a word, on a fixed 360 by 640 dp screen with native
 * graphics so a picture of it can be saved. deliver resolves each intent through the package
 * manager, checks that it lands on BriefTranslationActivity (directly or through an alias), and
 * lets AppStart.settle start it. The steps run in one order. The first popup asks for the
 * other-apps direction and the user declines, and later popups show no question. The last part
 * removes the stored direction preference so the question comes back.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mitavik.mobile.lingvo.accessory.settings.SettingsActivity;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.translation.text.TextTranslationActivity;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

/** The popup that other apps open with a word: pages, card tap, suggestions, no translation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BriefTranslationTest {
    /** Delivers the intent as the system does: resolved through the manifest and started on top. */
    public static BriefTranslationActivity deliver(Intent intent) {
        // resolveActivity follows the manifest's intent filters, so an intent the manifest does
        // not accept fails here instead of being started directly.
        final ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        // For an activity alias, targetActivity names the real class; otherwise name does.
        assertEquals(BriefTranslationActivity.class.getName(), info.targetActivity != null ? info.targetActivity : info.name);
        // settle gets no previous activity, only the intent, and its result is cast to the popup.
        return (BriefTranslationActivity) AppStart.settle(null, intent);
    }

    private static List<String> texts(Activity activity) {
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void otherAppsWordOpensPopupAndItsCardOpensTextScreen() throws Exception {
        // The main screen is started first so the app is set up; it also supplies the strings
        // compared below.
        final Activity main = StartTest.mainScreen();
        BriefTranslationActivity popup = deliver(new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "cat"));
        // Two active directions and none chosen for other apps: the user declines to choose one.
        final Dialog dialog = ((DialogFragment) popup.getSupportFragmentManager().getFragments().get(0)).requireDialog();
        assertTrue(AppStart.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.questionSelectTranslationDirection)));
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Idling lets the translation show after the dialog closes, before the picture is saved
        // and the lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.savePicture(popup, new File("target/brief-translation.png"));
        // A single translation variant is shown: the direction, the word, the dictionary name and
        // the translation.
        assertEquals(1, popup.translationVariants.getAdapter().getCount());
        assertEquals(List.of("English - Russian", "cat", "EnRuBasic", "кошка"), texts(popup));

        // Tapping the translation opens the text screen, which settle reaches from the popup.
        popup.findViewById(R.id.translation).performClick();
        final Activity textScreen = AppStart.settle(popup, null);
        assertSame(TextTranslationActivity.class, textScreen.getClass());
        assertTrue(texts(textScreen).containsAll(List.of("cat", "кошка")));

        // A misspelled word goes straight to the translation fragment with no question. The popup
        // shows the text in capitals, the not-found label and the suggestion cat.
        popup = deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "cta"));
        assertTrue(popup.getSupportFragmentManager().getFragments().get(0) instanceof BriefTranslationFragment);
        assertEquals(List.of("English - Russian", "CTA", main.getString(R.string.labelWordNotFound), "cat"), texts(popup));

        // No match at all hides the variants and leaves only the no-translation label.
        popup = deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "qqqqq"));
        assertEquals(View.GONE, popup.translationVariants.getVisibility());
        assertEquals(List.of(main.getString(R.string.labelNoTranslation)), texts(popup));

        // Asked again, the user opens the settings to choose, and goes over to another app and
        // back: the popup returns only once the settings close.
        ApplicationState.getInstance().preferences.edit()
                .remove(main.getString(R.string.preferenceKeyExternalTranslationDirection)).commit();
        // With the stored choice removed the question shows again, and its positive button leads
        // to the settings.
        popup = deliver(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "cat"));
        ((AlertDialog) ((DialogFragment) popup.getSupportFragmentManager().getFragments().get(0)).requireDialog())
                .getButton(Dialog.BUTTON_POSITIVE).performClick();
        final Activity settings = AppStart.settle(popup, null);
        assertSame(SettingsActivity.class, settings.getClass());
        // While the app is left nothing new starts, and coming back returns the settings screen.
        // Only finishing the settings brings the popup back on top.
        AppStart.leave();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertSame(settings, AppStart.comeBack());
        settings.finish();
        assertSame(BriefTranslationActivity.class, AppStart.settle(settings, null).getClass());
    }
}
