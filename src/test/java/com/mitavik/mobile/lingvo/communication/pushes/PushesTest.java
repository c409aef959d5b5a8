package com.mitavik.mobile.lingvo.communication.pushes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.application.model.ApplicationState;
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
import java.util.List;

/** Pushes as the push service delivers them to the started app, and what the user sees of them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushesTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        final Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(255, 160, 0));
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sale.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** A raw payload as the push service hands it over; data is the additional data. */
    static String push(String channel, String title, String body, String bigPicture, String data) throws JSONException {
        final JSONObject payload = new JSONObject().put("title", title).put("alert", body)
                .put("custom", new JSONObject().put("i", "id").put("a", new JSONObject(data)).toString());
        if (channel != null) payload.put("chnl", new JSONObject().put("nm", channel).toString());
        if (bigPicture != null) payload.put("bicon", bigPicture);
        return payload.toString();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) LingvoApplication.getContext()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> header(Activity activity) {
        return AppStart.texts(((NavigationView) activity.findViewById(R.id.navigation)).getHeaderView(0));
    }

    @Test
    public void announcementsAndMarketingPushFromTheStart() throws Exception {
        Activity main = StartTest.mainScreen();
        assertEquals("true", OneSignal.tags.get("Pushes"));
        assertEquals(ApplicationState.getInstance().getLocalization().key, OneSignal.tags.get("Localization"));
        assertEquals("208", OneSignal.tags.get("Version Code"));
        System.out.println("TAGS " + OneSignal.tags);

        OneSignal.deliver(push("information", "Dictionaries updated", "Twelve new words", null, "{}"));
        idle();
        System.out.println("HEADER " + header(main));
        System.out.println("NOTIFS " + notifications().size());

        final int shown = OneSignal.deliver(push("Marketing", "Spring sale", "All dictionaries half price",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/sale.png", "{\"shop\":\"sale\"}"));
        assertNotEquals(-1, shown);
        Thread.sleep(500);
        idle();
        System.out.println("NOTIFS " + notifications().size());

        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.announcement, 0);
        Activity marketing = AppStart.settle(main, null);
        System.out.println("MARKETING " + marketing + " " + AppStart.texts(marketing.getWindow().getDecorView()));
        AppStart.savePicture(marketing, new File("target/marketing.png"));
        marketing.onBackPressed();
        main = AppStart.settle(marketing, null);

        Notification notification = notifications().get(notifications().size() - 1);
        System.out.println("NOTIF " + notification.extras);
        notification.contentIntent.send();
        Activity packages = AppStart.settle(main, null);
        System.out.println("AFTER OPEN " + packages + " " + packages.getIntent().getExtras());
    }
}
