/*
 * Tests that each drawer command starts the expected intent, and that the online store item shows
 * only when the SIM country is Russia. It also tests that starts from the application context
 * carry FLAG_ACTIVITY_NEW_TASK. installHandler registers a fake activity with an intent filter, so
 * commands whose intents need a handler can resolve one. command empties the queue of started
 * activities, runs one menu item and returns the intent it started. Handlers come first, then the
 * main screen, then a crash on another thread whose message must later appear in the log the
 * support email attaches.
 */
package com.mitavik.mobile.lingvo.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.lingvo.accessory.html_view.HtmlViewActivity;
import com.mitavik.mobile.lingvo.accessory.settings.SettingsTest;
import com.mitavik.mobile.lingvo.application.Navigation;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.mobile.lingvo.translation.dictionaries.DictionaryActivity;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The drawer's commands start their intents; the online store shows only in Russia. */
@RunWith(RobolectricTestRunner.class)
public class DrawerCommandsTest {
    /** Installs an app that handles the given action for the given schemes or type. */
    public static void installHandler(String action, String type, String... schemes) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The class name joins the action and the type, so each pair gets its own fake activity.
        // With a null type, string concatenation appends the word null.
        final ComponentName handler = new ComponentName("handler.example", "handler.example." + action + type);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        final IntentFilter filter = new IntentFilter(action);
        // Implicit activity starts add CATEGORY_DEFAULT, so a filter without it would not match
        // them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes)
            filter.addDataScheme(scheme);
        // A data type is added only when one is given; schemes and a type may be combined in one
        // filter.
        if (type != null)
            filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /**
     * Runs a drawer item by id through the screen's NavigationView and returns the activity intent
     * it started. The queue is emptied first so the result is not an intent left from earlier;
     * null means the command started nothing.
     */
    static Intent command(Activity screen, int id) {
        final Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        ((NavigationView) screen.findViewById(R.id.navigation)).getMenu().performIdentifierAction(id, 0);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void commandsStartTheirIntents() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The https and market handlers let the view links resolve, and the text/plain handler
        // serves the support email.
        installHandler(Intent.ACTION_VIEW, null, "https", "market");
        installHandler(Intent.ACTION_SEND_MULTIPLE, "text/plain");
        final Activity main = StartTest.mainScreen();
        // join waits for the thread to end, so its uncaught exception has happened before the
        // support command attaches the log that must contain its message.
        final Thread crashing = new Thread(() -> {
            throw new IllegalStateException("Test crash");
        });
        crashing.start();
        crashing.join();

        final Menu menu = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        // With no SIM country set yet the store item is hidden. The new and sale items show
        // exactly when the product repository has packages for that promotion.
        assertFalse(menu.findItem(R.id.buyOnline).isVisible());
        assertEquals(ProductRepository.getInstance().promotionRelatedPackagesExist(Promotion.NEW), menu.findItem(R.id.newDictionaries).isVisible());
        assertEquals(ProductRepository.getInstance().promotionRelatedPackagesExist(Promotion.SALE), menu.findItem(R.id.discountedDictionaries).isVisible());

        assertEquals(app.getString(R.string.linkFaq), command(main, R.id.faq).getDataString());
        assertEquals("market://details?id=com.mitavik.mobile.lingvo.market", command(main, R.id.rateApp).getDataString());
        // Sharing is wrapped in a chooser; the inner intent's text carries the share link.
        final Intent share = command(main, R.id.recommendation);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("https://share.example/mobile"));

        // The support email sends multiple items, and the first attachment is the error log,
        // exposed through the app's file provider.
        final Intent email = command(main, R.id.support);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        assertEquals("support@company.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        final ArrayList<Uri> attached = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".fileprovider", attached.get(0).getAuthority());
        assertTrue(attached.get(0).getPath().endsWith("/Temp/Errors.txt"));
        assertTrue(new String(Files.readAllBytes(LingvoFileUtils.getLogFile().toPath()), StandardCharsets.UTF_8).contains("Test crash"));

        // Both promotion commands are told apart by the KEY_PROMOTION extra of the intent they
        // start.
        assertEquals(Promotion.NEW, command(main, R.id.newDictionaries).getSerializableExtra("KEY_PROMOTION"));
        assertEquals(Promotion.SALE, command(main, R.id.discountedDictionaries).getSerializableExtra("KEY_PROMOTION"));

        // In Russia the drawer offers the online store, which opens inside the app.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("ru");
        final Activity back = SettingsTest.drawer(main, R.id.installedDictionaries);
        assertEquals(DictionaryActivity.class, back.getClass());
        assertTrue(((NavigationView) back.findViewById(R.id.navigation)).getMenu().findItem(R.id.buyOnline).isVisible());
        // The store command's intent is started through settle. The store opens in the app's own
        // web view, loads the store link and has JavaScript on.
        final Activity store = AppStart.settle(back, command(back, R.id.buyOnline));
        assertEquals(HtmlViewActivity.class, store.getClass());
        assertEquals(app.getString(R.string.contentAiStoreTitle), store.getTitle().toString());
        final WebView page = store.findViewById(R.id.webView);
        assertEquals(app.getString(R.string.linkStore), shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        // Starts from a non-activity context (a push opened in the background) open a new task.
        Navigation.getInstance().initiateActivation(app, "SERIAL");
        Navigation.getInstance().recoveryPurchases(app);
        Navigation.getInstance().changeStorage(app);
        for (int i = 0; i < 3; i++)
            assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
