/*
 * Runs the started app against pushes as the push service hands them over. A local HTTP server
 * gives each test an orange 40x20 PNG at /sale.png for use as a push's big picture. push builds
 * raw payloads, notifications lists the posted ones, and idle and header are helpers, some of them
 * shared with PushHandlingTest. The single test goes through the start-up tags, an information
 * push heading the drawer, a marketing push whose image opens a full-screen announcement, opening
 * that notification to reach the sale packages, and a hidden stop push that takes the information
 * announcement away.
 */
package com.mitavik.mobile.lingvo.communication.pushes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
import com.mitavik.mobile.lingvo.communication.announcements.Announcements;
import com.mitavik.mobile.lingvo.communication.announcements.MarketingActivity;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.shop.model.Promotion;
import com.mitavik.mobile.lingvo.shop.packages.PackageActivity;
import com.mitavik.stubs.host.AppStart;
import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Pushes as the push service delivers them to the started app, and what the user sees of them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushesTest {
    /**
     * Started before each test and stopped after it, so each test gets a fresh server on its own
     * port.
     */
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // Encoded once into memory, so every request gets the same bytes.
        bitmap.eraseColor(Color.rgb(255, 160, 0));
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port on the loopback address. A backlog of 0 asks
        // for the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sale.png", exchange -> {
            // The length is known beforehand, so it is sent as a fixed Content-Length ahead of the
            // body.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** A raw payload as the push service hands it over; data is the additional data. */
    static String push(String channel, String title, String body, String bigPicture, String data) throws JSONException {
        // The payload has title, alert (the body), custom as a JSON string holding the id "i" and
        // the additional data "a", and chnl as a JSON string holding the channel name "nm". data
        // must parse as a JSON object, or JSONException is thrown.
        final JSONObject payload = new JSONObject().put("title", title).put("alert", body)
                .put("custom", new JSONObject().put("i", "id").put("a", new JSONObject(data)).toString())
                .put("chnl", new JSONObject().put("nm", channel).toString());
        // bicon, the big picture's URL, is added only when one is given.
        if (bigPicture != null) payload.put("bicon", bigPicture);
        return payload.toString();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) LingvoApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> header(Activity activity) {
        // Texts of the navigation drawer's first header view, where the current announcement is
        // shown.
        return AppStart.texts(((NavigationView) activity.findViewById(R.id.navigation)).getHeaderView(0));
    }

    @Test
    public void announcementsAndMarketingPushFromTheStart() throws Exception {
        Activity main = StartTest.mainScreen();
        // Tags sent at start-up: pushes on by default, and the theme tag matching the current
        // theme.
        assertEquals("true", OneSignal.tags.get("Pushes"));
        assertEquals(ApplicationState.getInstance().getTheme().toString(), OneSignal.tags.get("Theme"));
        assertEquals("208", OneSignal.tags.get("Version Code"));
        assertEquals("insufficient data", OneSignal.tags.get("Direction_4"));

        // An information push is shown with the app's icon and its announcement heads the drawer.
        OneSignal.deliver(push("information", "Dictionaries updated", "Twelve new words", null, "{}"));
        idle();
        assertEquals(1, notifications().size());
        // The notification carries the app's push icon as its small icon resource.
        assertEquals(R.drawable.push_icon_new, notifications().get(0).getSmallIcon().getResId());
        assertEquals(Arrays.asList("Dictionaries updated", "Twelve new words"), header(main));
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(GravityCompat.START, false);
        idle();
        // Draws the screen with the drawer open into a PNG under target.
        AppStart.savePicture(main, new File("target/drawer-announcement.png"));
        ((DrawerLayout) main.findViewById(R.id.drawer)).closeDrawer(GravityCompat.START, false);

        // A marketing push with an image: the drawer item opens the full-screen announcement.
        assertNotEquals(-1, OneSignal.deliver(push("Marketing", "Spring sale", "All dictionaries half price",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/sale.png", "{\"shop\":\"sale\"}")));
        assertEquals(2, notifications().size());
        // The image is fetched over time, so this polls up to 50 rounds of 100 ms (5 s) until the
        // announcement has a local image URI.
        for (int i = 0; i < 50 && Announcements.getInstance().get(OneSignalChannel.MARKETING).getImageUri() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.announcement, 0);
        final Activity marketing = AppStart.settle(main, null);
        assertEquals(MarketingActivity.class, marketing.getClass());
        assertEquals(Arrays.asList("Spring sale", "All dictionaries half price", "Show dictionaries"),
                AppStart.texts(marketing.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, marketing.findViewById(R.id.image).getVisibility());
        AppStart.savePicture(marketing, new File("target/marketing.png"));
        marketing.onBackPressed();
        main = AppStart.settle(marketing, null);

        // Opening the notification shows the sale packages and takes the notification away.
        notifications().get(1).contentIntent.send();
        final Activity packages = AppStart.settle(main, null);
        assertEquals(PackageActivity.class, packages.getClass());
        // The shop value "sale" arrives at the packages screen as Promotion.SALE.
        assertEquals(Promotion.SALE, packages.getIntent().getSerializableExtra("KEY_PROMOTION"));
        // Only the information notification is left.
        assertEquals(1, notifications().size());
        assertFalse(Announcements.getInstance().get(OneSignalChannel.MARKETING).toShowIntrusively());

        // A hidden stop push removes the information announcement without a notification.
        assertEquals(-1, OneSignal.deliver(push("INFORMATION", "", "", null, "{\"stop\":true,\"hide\":true}")));
        idle();
        assertEquals(null, Announcements.getInstance().get(OneSignalChannel.INFORMATION));
        // With no information announcement left, the drawer header shows no text.
        assertEquals(Collections.emptyList(), header(packages));
    }
}
