/*
 * Drives the installed-dictionaries screen in one long scenario over the sample dictionaries plus
 * two small English–Russian ones written as text files. The steps cover activation from the list
 * and after a change of direction, reordering in the action mode, cancelled and confirmed
 * deletion, and the detail view with activate, deactivate and delete. They end with a sound
 * install that leaves it not installed and one that succeeds and is then deleted. Effects are
 * checked on screen, by typing into the text screen, on files, and through the order of
 * dictionaries in an engine card. The helpers return the screen to keep using: settle where an
 * activity may start or finish, idle where only main-thread work is pending.
 */
package com.mitavik.mobile.lingvo.translation.dictionaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.android.lingvo.engine.ICardDocument;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.engine.ResourceType;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The installed dictionaries screen, reached from the text translation screen's drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DictionaryActivityTest {
    /**
     * The dictionaries folder under the root. start sets it, and the deletion checks look in it
     * for the removed files.
     */
    private File folder;

    /** Two more English-Russian dictionaries beside the sample ones, then the text screen. */
    private Activity start() throws Exception {
        // The files are written before the main screen starts, so the engine's load at start
        // includes them.
        folder = new File(LingvoFileUtils.getRootFolderPath(), "Dictionaries");
        folder.mkdirs();
        addDictionary("EnRuPocket", "cat\tкотик\tкотик\t\nzebra\tзебра\tзебра\t\n");
        addDictionary("EnRuTiny", "cat\tкиса\tкиса\t\n");
        return StartTest.mainScreen();
    }

    private void addDictionary(String name, String entries) throws Exception {
        // The header lines give the name and the same language codes the binding test pairs as
        // EN_RU. The entries follow as tab-separated lines, each ending with a tab.
        Files.write(new File(folder, name + ".dict").toPath(), ("#name=" + name + "\n#from=1033\n#to=1049\n"
                + entries).getBytes(StandardCharsets.UTF_8));
    }

    private static Activity drawer(Activity main) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu()
                .performIdentifierAction(R.id.installedDictionaries, 0);
        return AppStart.settle(main, null);
    }

    private static Activity back(Activity screen) {
        screen.onBackPressed();
        return AppStart.settle(screen, null);
    }

    /** Runs what the main thread has to do now; for steps that start no activity. */
    private static Activity idle(Activity screen) {
        // Runs only tasks already due on the main looper. It does not settle activity starts.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Activity click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return idle(screen);
    }

    private static List<String> texts(Activity activity) {
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    private static List<String> typed(Activity main, String text) {
        ((EditText) main.findViewById(R.id.translatedText)).setText(text);
        return texts(AppStart.settle(main, null));
    }

    /** The dictionaries whose articles the card of a word shows, in order. */
    private static List<String> card(String word) {
        // Selects each dictionary of the card in turn. The names therefore follow the card's
        // order, which the reorder steps below check.
        ICardDocument document = Engine.getInstance().getTranslation(new TranslationRequest(
                new TranslationDirection(Language.ENGLISH, Language.RUSSIAN), word, ""));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < document.DictionaryCount(); i++) {
            document.SelectDictionary(i);
            names.add(document.ActiveDictionaryName());
        }
        return names;
    }

    private static DictionaryView row(Activity screen, int position) {
        // Indexes the list's children. In this scenario row n is the n-th dictionary, so in the
        // first listing row 1 is EnRuPocket.
        return (DictionaryView) ((ListView) screen.findViewById(android.R.id.list)).getChildAt(position);
    }

    private static Activity action(Activity screen, int id) {
        ((DictionaryActivity) screen).getListFragment().getPresenter().onActionItemClicked(id);
        return idle(screen);
    }

    private static Activity answer(Activity screen, String question, int button) {
        // Finds the dialog by its fragment tag, checks that the question is among its texts, then
        // presses the given button.
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("DIALOG_FRAGMENT_TAG");
        assertTrue(AppStart.texts(dialog.getDialog().getWindow().getDecorView()).contains(question));
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        return idle(screen);
    }

    /** Runs the started installation service as the system would, until the download ends. */
    private static Activity runInstallation(Activity screen) {
        // Settles at least once, and then at most four more times while "Installing…" is still
        // shown. The screen returned is the last one settled.
        for (int i = 0; i < 5 && (i == 0 || texts(screen).contains("Installing…")); i++) {
            screen = AppStart.settle(screen, null);
        }
        return screen;
    }

    @Test
    public void managesDictionariesOfTheCurrentDirection() throws Exception {
        Activity main = start();
        // Zebra exists only in EnRuPocket, so whether it is found shows that dictionary's state.
        assertTrue(typed(main, "zebra").contains("зебра"));

        Activity screen = drawer(main);
        assertEquals(DictionaryActivity.class, screen.getClass());
        assertEquals(Arrays.asList("English → Russian", "EnRuBasic", "EnRuPocket", "EnRuTiny"), texts(screen));
        assertTrue(row(screen, 1).activationSwitch.isChecked());
        // Switching row 1 off deactivates EnRuPocket, so zebra is no longer found.
        row(screen, 1).activationSwitch.performClick();
        assertFalse(typed(back(screen), "zebra").contains("зебра"));

        // Where nothing is found the text screen may go over to Russian → English (the screen opens
        // on the current direction): the user picks English → Russian.
        screen = drawer(main);
        DictionaryActivity dictionaries = (DictionaryActivity) screen;
        // The screen opens on the engine's current direction, which may have changed. The spinner
        // is set back to English → Russian by its index among the shown directions.
        assertEquals(Engine.getInstance().getCurrentTranslationDirection(), dictionaries.getTranslationDirection());
        dictionaries.directionSpinner.setSelection(dictionaries.shownTranslationDirections.indexOf(
                new TranslationDirection(Language.ENGLISH, Language.RUSSIAN)));
        idle(screen);
        assertFalse(row(screen, 1).activationSwitch.isChecked());
        row(screen, 1).activationSwitch.performClick();
        assertTrue(typed(back(screen), "zebra").contains("зебра"));
        // With all three active again, the card lists them in their stored order.
        assertEquals(Arrays.asList("EnRuBasic", "EnRuPocket", "EnRuTiny"), card("cat"));

        screen = drawer(main);
        DictionaryListFragment list = ((DictionaryActivity) screen).getListFragment();
        row(screen, 0).performLongClick();
        // With only the first row checked, move up is hidden, move down is shown and make first is
        // disabled. Unchecking it and checking the last row reverses all three.
        assertFalse(list.actionMode.getMenu().findItem(R.id.moveUp).isVisible());
        assertTrue(list.actionMode.getMenu().findItem(R.id.moveDown).isVisible());
        assertFalse(list.actionMode.getMenu().findItem(R.id.makeFirst).isEnabled());
        row(screen, 0).selectionCheckbox.performClick();
        row(screen, 2).performLongClick();
        assertTrue(list.actionMode.getMenu().findItem(R.id.moveUp).isVisible());
        assertFalse(list.actionMode.getMenu().findItem(R.id.moveDown).isVisible());
        assertTrue(list.actionMode.getMenu().findItem(R.id.makeFirst).isEnabled());
        // Moving EnRuTiny up swaps it with EnRuPocket, and its check follows it to row 1. Move
        // down restores the order, and make first puts it at the top.
        screen = action(screen, R.id.moveUp);
        assertEquals(Arrays.asList("EnRuBasic", "EnRuTiny", "EnRuPocket"), card("cat"));
        assertTrue(row(screen, 1).selectionCheckbox.isChecked());
        screen = action(screen, R.id.moveDown);
        assertEquals(Arrays.asList("EnRuBasic", "EnRuPocket", "EnRuTiny"), card("cat"));
        screen = action(screen, R.id.makeFirst);
        assertEquals(Arrays.asList("EnRuTiny", "EnRuBasic", "EnRuPocket"), card("cat"));
        assertEquals(Arrays.asList("EnRuTiny", "EnRuBasic", "EnRuPocket"),
                Arrays.asList(row(screen, 0).dictionaryNameView.getText().toString(),
                        row(screen, 1).dictionaryNameView.getText().toString(), row(screen, 2).dictionaryNameView.getText().toString()));

        screen = action(screen, R.id.check_all);
        // With all three checked, the title counts them, move up is hidden and make first is
        // disabled.
        assertEquals("Checked: 3", list.actionMode.getTitle().toString());
        assertFalse(list.actionMode.getMenu().findItem(R.id.moveUp).isVisible());
        assertFalse(list.actionMode.getMenu().findItem(R.id.makeFirst).isEnabled());
        // Cancelling the delete question keeps all three rows.
        screen = answer(action(screen, R.id.delete), "Delete the checked dictionaries?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, ((ListView) screen.findViewById(android.R.id.list)).getCount());
        // Finishing the action mode clears every check.
        list.actionMode.finish();
        idle(screen);
        assertFalse(row(screen, 1).selectionCheckbox.isChecked());
        row(screen, 0).performLongClick();
        // Row 0 is EnRuTiny after make first. Deleting one checked dictionary asks the singular
        // question and removes its file.
        screen = answer(action(screen, R.id.delete), "Delete the checked dictionary?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("English → Russian", "EnRuBasic", "EnRuPocket"), texts(screen));
        assertFalse(new File(folder, "EnRuTiny.dict").exists());

        row(screen, 0).performClick();
        idle(screen);
        // Tapping EnRuBasic opens its detail with entry count, size, state and sound status. A
        // picture of it is saved under target.
        assertEquals(Arrays.asList("Dictionaries", "EnRuBasic", "Entries", "35", "Size", "3.52 kB", "State", "Active",
                "Deactivate", "Delete", "Sound", "Not installed", "Install",
                "A basic English-Russian dictionary of common words."), texts(screen));
        AppStart.savePicture(screen, new File("target/dictionary-detail.png"));
        screen = click(screen, R.id.deactivate);
        assertTrue(texts(screen).contains("Inactive"));
        // While EnRuBasic is inactive, EnRuTiny is gone, so the card shows only EnRuPocket.
        assertEquals(Arrays.asList("EnRuPocket"), card("cat"));
        screen = click(screen, R.id.activate);
        assertTrue(texts(screen).contains("Active"));

        // The server stand-in has no sound archive for EnRuBasic: the sound stays installable.
        screen = answer(click(screen, R.id.installSound), "Install the sound?", DialogInterface.BUTTON_POSITIVE);
        // The state reads "Installing…" until runInstallation lets the service finish. It then
        // falls back to "Not installed", with the sound row still shown.
        assertTrue(texts(screen).contains("Installing…"));
        screen = runInstallation(screen);
        assertTrue(texts(screen).contains("Not installed"));
        assertTrue(screen.findViewById(R.id.soundInstallationRow).isShown());

        // Deleting from the detail asks with the dictionary's name, removes its file and returns
        // to the list.
        screen = answer(click(screen, R.id.delete), "Delete the dictionary EnRuBasic?", DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("English → Russian", "EnRuPocket"), texts(screen));
        assertFalse(new File(folder, "EnRuBasic.dict").exists());
        assertEquals(Arrays.asList("EnRuPocket"), card("cat"));

        // RuEnBasic's sound comes from the server stand-in.
        dictionaries = (DictionaryActivity) screen;
        // Switches to Russian → English and opens the first dictionary of that direction.
        dictionaries.directionSpinner.setSelection(dictionaries.shownTranslationDirections.indexOf(
                new TranslationDirection(Language.RUSSIAN, Language.ENGLISH)));
        row(idle(screen), 0).performClick();
        idle(screen);
        assertTrue(texts(screen).containsAll(Arrays.asList("RuEnBasic", "Sound", "Not installed")));
        // The catalogue knows this archive's size.
        screen = answer(click(screen, R.id.installSound), "Install the sound (243 B)?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(screen).contains("Installing…"));
        // After this install the archive lies in the sound folder, named after the sound with an
        // .lsa extension.
        screen = runInstallation(screen);
        assertTrue(texts(screen).contains("Installed"));
        File sound = new File(LingvoFileUtils.getActualFolder(ResourceType.SOUND), "RuEnBasicSound.lsa");
        assertTrue(sound.exists());
        // Deleting the sound removes that file, shows a toast and sets the status back to "Not
        // installed".
        screen = answer(click(screen, R.id.deleteSound), "Delete the sound?", DialogInterface.BUTTON_POSITIVE);
        assertFalse(sound.exists());
        assertEquals("The sound has been deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(screen).contains("Not installed"));
    }
}
