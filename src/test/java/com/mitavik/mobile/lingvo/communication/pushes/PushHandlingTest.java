/*
 * Checks push handling without any screen of the app open. Each test first lets the start-up work
 * settle. cacheCatalogue writes a serialized product list into the cache and clears the repository
 * so it is read back from there, and enablePushes switches the user's push setting. The first test
 * checks which deliveries post a notification: deliver returns -1 when none is shown, yet the
 * announcement may still be stored. The second test opens each shown notification through
 * OneSignal's receiver activity and checks which intent the app then starts. The push payloads
 * come from PushesTest.push.
 */
package com.mitavik.mobile.lingvo.communication.pushes;

import static com.mitavik.mobile.lingvo.communication.pushes.PushesTest.notifications;
import static com.mitavik.mobile.lingvo.communication.pushes.PushesTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mitavik.mobile.lingvo.accessory.splash.SplashActivity;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.announcements.Announcements;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Dictionary;
import com.mitavik.mobile.lingvo.shop.model.Package;
import com.mitavik.mobile.lingvo.shop.model.ProductRepository;
import com.mitavik.mobile.lingvo.shop.model.Products;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.shop.model.states.PackageSaleState;
import com.mitavik.mobile.lingvo.shop.packages.PackageActivity;
import com.mitavik.mobile.lingvo.shop.promocode.PromocodeActivity;
import com.mitavik.stubs.host.AppStart;
import com.onesignal.NotificationOpenedReceiver;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Locale;

/**
 * Which pushes are shown and what opening one does, with no launch of the app in this JVM (a class
 * of its own: PushesTest's launch leaves catalogue loads and downloads at work).
 */
@RunWith(RobolectricTestRunner.class)
public class PushHandlingTest {
    /** Pushes arrive once the app's own start-up work (engine, catalogue, push setup) is done. */
    @Before
    public void appSettles() {
        // With no intents, settling only waits for the start-up work to finish, so pushes are not
        // delivered mid-start.
        AppStart.settle(null, null);
    }

    /** The catalogue cached from the server: a bought package (its dictionary is licensed) and another. */
    static void cacheCatalogue() throws Exception {
        final Products products = new Products();
        // EnRuBought holds one dictionary, EnRuBasic. It is marked purchased below so pushes that
        // advertise it can be recognised as already bought.
        final Package bought = new Package("EnRuBought", "English-Russian", 5, 5, 1000, Promotion.NONE,
                Collections.singletonList(new Dictionary("EnRuBasic", "EnRuBasic", TranslationDirection.ANY, 0)), 1, null);
        bought.saleState = PackageSaleState.PURCHASED;
        products.packages.put(bought.id, bought);
        final Package offered = new Package("EnFr", "English-French", 5, 5, 1000, Promotion.NONE,
                Collections.emptyList(), 1, null);
        // EnFr is offered but not owned, so a push for it stays worth showing.
        offered.saleState = PackageSaleState.NOT_PURCHASED;
        products.packages.put(offered.id, offered);
        // The catalogue is written to the cache file Products.dat with Java serialization, keyed
        // in the map by package id.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
                new File(LingvoApplication.getContext().getCacheDir(), "Products.dat")))) {
            out.writeObject(products);
        }
        // Clearing the singleton makes the next catalogue lookup read the file just written.
        ProductRepository.instance = null;
    }

    static void enablePushes(boolean enabled) {
        final Context context = LingvoApplication.getContext();
        // commit writes synchronously, so the setting is in place before the next delivery is
        // handled.
        ApplicationState.getInstance().preferences.edit()
                .putBoolean(context.getString(R.string.preferenceKeyToEnablePushes), enabled).commit();
    }

    @Test
    public void hiddenDisabledOrPurchasedPushesAreNotShownButKept() throws Exception {
        cacheCatalogue();
        enablePushes(false);
        // Initializing sends the push setting as a tag, so the tag reads "false" here.
        OneSignalInteractor.getInstance().initialize();
        assertEquals("false", OneSignal.tags.get("Pushes"));

        // With pushes disabled nothing is shown (-1), yet the marketing announcement is stored.
        assertEquals(-1, OneSignal.deliver(push("marketing", "Sale", "Half price", null, "{\"shop\":\"sale\"}")));
        assertEquals("Sale", Announcements.getInstance().get(OneSignalChannel.MARKETING).title);
        // On a Turkish device "information", upper-cased, still names its channel.
        final Locale locale = Locale.getDefault();
        // Under a Turkish default locale, upper-casing the letter i gives a dotted capital I. The
        // channel must still be recognised and the push shown.
        Locale.setDefault(new Locale("tr", "TR"));
        assertNotEquals(-1, OneSignal.deliver(push("information", "News", "Update", null, "{}")));
        // Restores the default locale so the later deliveries run under the usual one.
        Locale.setDefault(locale);
        // A hide flag keeps the push out of the notification bar, but its announcement still
        // replaces the stored information one.
        assertEquals(-1, OneSignal.deliver(push("information", "Quiet", "Kept", null, "{\"hide\":1}")));
        assertEquals("Quiet", Announcements.getInstance().get(OneSignalChannel.INFORMATION).title);
        // A channel name that is not recognised gives no notification.
        assertEquals(-1, OneSignal.deliver(push("weather", "Rain", "Unknown channel", null, "{}")));

        enablePushes(true);
        // Pushes are enabled again. A push for a package already bought is still not shown.
        assertEquals(-1, OneSignal.deliver(push("marketing", "Bought", "Again", null, "{\"package\":\"EnRuBought\"}")));
        // A push for the unowned package is shown and becomes the stored marketing announcement.
        assertNotEquals(-1, OneSignal.deliver(push("marketing", "French", "New", null, "{\"package\":\"EnFr\"}")));
        // A one-time push is shown but leaves the stored announcement as it was.
        assertNotEquals(-1, OneSignal.deliver(push("marketing", "Flash", "Now", null, "{\"oneTime\":1}")));
        assertEquals("French", Announcements.getInstance().get(OneSignalChannel.MARKETING).title);
        // The three shown are News, French and Flash. Every other delivery returned -1.
        assertEquals(3, notifications().size());
    }

    /** Opens a shown notification as the user does; returns what the app then starts. */
    static Intent open(int id) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Sends the notification's content intent as a tap would.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id).contentIntent.send();
        // It finishes in onCreate, so the system destroys it without showing it.
        Robolectric.buildActivity(NotificationOpenedReceiver.class, shadowOf(app).getNextStartedActivity()).create().destroy();
        // The next intent the application started is what the opened push led to.
        return shadowOf(app).getNextStartedActivity();
    }

    /** No screen of the app is open, so every screen starts from the application context. */
    @Test
    public void openingPerformsTheSingleActionOrStartsTheApp() throws Exception {
        // The push setting is left as it is, so the deliveries below are shown and their ids can
        // be opened.
        OneSignalInteractor.getInstance().initialize();
        // Opening a package push starts that package's screen with the id as an extra.
        Intent started = open(OneSignal.deliver(push("marketing", "German", "Now", null, "{\"package\":\"EnDe\"}")));
        assertEquals(PackageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("EnDe", started.getStringExtra("KEY_PACKAGE_ID"));
        // Once opened, the marketing announcement is no longer shown intrusively.
        assertFalse(Announcements.getInstance().get(OneSignalChannel.MARKETING).toShowIntrusively());

        // customUrl leads to a VIEW intent for exactly that address.
        started = open(OneSignal.deliver(push("marketing", "Offer", "Now", null, "{\"customUrl\":\"https://example.org/offer\"}")));
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/offer", started.getDataString());

        // serialNumber leads to the promo code screen with the code as EXTRA_TEXT.
        started = open(OneSignal.deliver(push("marketing", "Gift", "Now", null, "{\"serialNumber\":\"AB12-CD34\"}")));
        assertEquals(PromocodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("AB12-CD34", started.getStringExtra(Intent.EXTRA_TEXT));

        // Two actions cancel each other: the app is just started.
        started = open(OneSignal.deliver(push("marketing", "Both", "Now", null, "{\"shop\":\"sale\",\"package\":\"EnDe\"}")));
        // A push that carries both shop and package leads to the splash screen.
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // Each opened notification was removed, so none is left after the four opens.
        assertTrue(notifications().isEmpty());
    }
}
