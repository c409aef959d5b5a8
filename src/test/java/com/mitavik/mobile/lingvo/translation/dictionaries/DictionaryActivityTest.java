package com.mitavik.mobile.lingvo.translation.dictionaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.android.lingvo.engine.ICardDocument;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
    private static void addDictionary(File folder, String name, String entries) throws Exception {
        Files.write(new File(folder, name + ".dict").toPath(), ("#name=" + name + "\n#from=1033\n#to=1049\n#annotation="
                + name + "  \nA small dictionary.\n" + entries).getBytes(StandardCharsets.UTF_8));
    }

    private static Activity drawer(Activity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(itemId, 0);
        return AppStart.settle(main, null);
    }

    private static List<String> texts(Activity activity) {
        return AppStart.texts(activity.getWindow().getDecorView());
    }

    private static Activity type(Activity main, String text) {
        ((EditText) main.findViewById(R.id.translatedText)).setText(text);
        return AppStart.settle(main, null);
    }

    private static List<String> card(String word) {
        ICardDocument document = Engine.getInstance().getTranslation(new TranslationRequest(
                Engine.getInstance().getCurrentTranslationDirection(), word, ""));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < document.DictionaryCount(); i++) {
            document.SelectDictionary(i);
            names.add(document.ActiveDictionaryName());
        }
        return names;
    }

    private static DictionaryView row(Activity screen, int position) {
        return (DictionaryView) ((ListView) screen.findViewById(android.R.id.list)).getChildAt(position);
    }

    private static void answerYes(Activity screen) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager()
                .findFragmentByTag("DIALOG_FRAGMENT_TAG");
        System.out.println("DIALOG " + AppStart.texts(dialog.getDialog().getWindow().getDecorView()));
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void explore() throws Exception {
        File folder = new File(LingvoFileUtils.getRootFolderPath(), "Dictionaries");
        folder.mkdirs();
        addDictionary(folder, "EnRuPocket", "cat\tкотик\tкотик, киска\t\nzebra\tзебра\tзебра\t\n");
        addDictionary(folder, "EnRuTiny", "cat\tкиса\tкиса\t\n");
        Activity main = type(StartTest.mainScreen(), "zebra");
        System.out.println("TYPED0 " + texts(main));
        main = type(main, "");
        Activity screen = drawer(main, R.id.installedDictionaries);
        System.out.println("SCREEN " + screen.getClass() + " " + texts(screen));
        AppStart.savePicture(screen, new File("target/dictionaries.png"));
        row(screen, 1).activationSwitch.performClick();
        screen.onBackPressed();
        main = type(AppStart.settle(screen, null), "zebra");
        System.out.println("TYPED " + texts(main));
        main = type(main, "");
        screen = drawer(main, R.id.installedDictionaries);
        System.out.println("SCREEN2 " + texts(screen));
        DictionaryActivity activity = (DictionaryActivity) screen;
        activity.directionSpinner.setSelection(activity.shownTranslationDirections.indexOf(new TranslationDirection(
                com.mitavik.mobile.lingvo.languages.model.Language.ENGLISH, com.mitavik.mobile.lingvo.languages.model.Language.RUSSIAN)));
        screen = AppStart.settle(screen, null);
        System.out.println("SCREEN3 " + texts(screen));
        row(screen, 1).activationSwitch.performClick();
        screen.onBackPressed();
        main = type(AppStart.settle(screen, null), "zebra");
        System.out.println("TYPED2 " + texts(main));
        System.out.println("CARD " + card("cat"));
        main = type(main, "");
        screen = drawer(main, R.id.installedDictionaries);
        DictionaryListFragment list = ((DictionaryActivity) screen).getListFragment();
        row(screen, 2).performLongClick();
        screen = AppStart.settle(screen, null);
        System.out.println("MODE " + list.actionMode + " " + texts(screen));
        list.getPresenter().onActionItemClicked(R.id.moveUp);
        screen = AppStart.settle(screen, null);
        System.out.println("UP " + texts(screen) + " " + card("cat"));
        list.getPresenter().onActionItemClicked(R.id.moveDown);
        screen = AppStart.settle(screen, null);
        System.out.println("DOWN " + texts(screen) + " " + card("cat"));
        list.getPresenter().onActionItemClicked(R.id.makeFirst);
        screen = AppStart.settle(screen, null);
        System.out.println("FIRST " + texts(screen) + " " + card("cat"));
        AppStart.savePicture(screen, new File("target/mode.png"));
        list.getPresenter().onActionItemClicked(R.id.delete);
        screen = AppStart.settle(screen, null);
        answerYes(screen);
        screen = AppStart.settle(screen, null);
        System.out.println("DELETED " + texts(screen) + " " + new File(folder, "EnRuTiny.dict").exists() + " " + card("cat"));
        row(screen, 0).performClick();
        screen = AppStart.settle(screen, null);
        System.out.println("DETAIL " + texts(screen));
        AppStart.savePicture(screen, new File("target/detail.png"));
    }
}
