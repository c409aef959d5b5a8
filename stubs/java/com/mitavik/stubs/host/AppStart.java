// The host's part of starting the app: Robolectric stands in for the device and its launcher.
package com.mitavik.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavik.mobile.lingvo.tools.tasks.TaskExecutor;
import com.mitavik.stubs.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Launches the manifest's launcher activity as a launcher would, follows the activities it starts
 * until the app settles, saves a picture of the screen to target/screen.png and prints its texts.
 * Run by the README's start command (Maven profile "start").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /** Starts the server stand-in, then the app; returns the activity on screen once nothing new happens. */
    public static Activity launch() {
        try {
            ShopServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        stack.clear();
        services.clear();
        final Application app = RuntimeEnvironment.getApplication();
        return settle(null, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The back stack, the top last: the activities started and not yet finished. */
    private static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /**
     * Starts the given intent (if any) and the activities that follow, as the system would
     * (the one below pauses and hands window focus to the new one; a finished one goes and the one
     * below resumes with focus), until the app settles: its background work is done and then 1.5 s
     * of its time pass with nothing new. Returns the activity on top.
     */
    public static Activity settle(Activity current, Intent intent) {
        final Application app = RuntimeEnvironment.getApplication();
        // Counted in the app's time, not the machine's: a slow machine waits longer, and the app
        // sees the same.
        int quietSteps = 0;
        final long end = System.currentTimeMillis() + 120_000;
        while (quietSteps < 15 && System.currentTimeMillis() < end) {
            quietSteps++;
            if (intent != null) {
                start(intent);
                quietSteps = 0;
            }
            for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
                startService(service);
                quietSteps = 0;
            }
            if (backgroundIsBusy()) {
                // Waits for the background without moving the app's clock.
                shadowOf(Looper.getMainLooper()).idle();
                quietSteps = 0;
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            stopServices();
            if (dropFinished())
                quietSteps = 0;
            sleep();
            intent = shadowOf(app).getNextStartedActivity();
        }
        return stack.isEmpty() ? current : stack.peekLast().get();
    }

    /** Whether the app's task pool runs a task, or a looper other than the main one has work due. */
    private static boolean backgroundIsBusy() {
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) TaskExecutor.getInstance().longTaskExecutorService;
        if (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty())
            return true;
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper != Looper.getMainLooper() && !shadowOf(looper).isIdle())
                return true;
        return false;
    }

    private static void start(Intent intent) {
        if (intent.getComponent() == null) {
            // An implicit intent: the system picks the app's own activity, or another app's.
            final Application app = RuntimeEnvironment.getApplication();
            final ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName()))
                return;
            intent = new Intent(intent).setClassName(app, info.activityInfo.targetActivity != null
                    ? info.activityInfo.targetActivity : info.activityInfo.name);
        }
        try {
            final Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            final ActivityController<? extends Activity> below = stack.peekLast();
            final boolean belowShown = below != null && !below.get().isFinishing();
            if (belowShown)
                below.pause();
            final ActivityController<? extends Activity> top = Robolectric.buildActivity(type, intent).setup();
            stack.addLast(top);
            if (!top.get().isFinishing())
                top.windowFocusChanged(true);
            if (belowShown)
                below.windowFocusChanged(false).stop();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running started services, by class. */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    /** Delivers a start command as the system would, creating the service first when it is not running. */
    private static void startService(Intent intent) {
        try {
            ServiceController<? extends Service> controller = services.get(intent.getComponent().getClassName());
            if (controller == null) {
                controller = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                services.put(intent.getComponent().getClassName(), controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the services that stopped themselves. */
    private static void stopServices() {
        for (Iterator<ServiceController<? extends Service>> i = services.values().iterator(); i.hasNext(); ) {
            final ServiceController<? extends Service> controller = i.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                i.remove();
            }
        }
    }

    /** Destroys finished activities; the new top comes back to the front. */
    private static boolean dropFinished() {
        final ActivityController<? extends Activity> top = stack.peekLast();
        boolean dropped = false;
        for (Iterator<ActivityController<? extends Activity>> i = stack.iterator(); i.hasNext(); ) {
            final ActivityController<? extends Activity> controller = i.next();
            if (controller.get().isFinishing()) {
                if (controller == top)
                    controller.pause();
                controller.stop().destroy();
                i.remove();
                dropped = true;
            }
        }
        if (dropped && !stack.isEmpty() && stack.peekLast() != top)
            stack.peekLast().restart().resume().windowFocusChanged(true);
        return dropped;
    }

    /** The user goes over to another app: the activity on top loses focus and stops. */
    public static void leave() {
        stack.peekLast().pause().windowFocusChanged(false).stop();
    }

    /** The user comes back from another app: the activity on top restarts with focus; then as settle. */
    public static Activity comeBack() {
        final ActivityController<? extends Activity> top = stack.peekLast();
        top.restart().resume().windowFocusChanged(true);
        return settle(top.get(), null);
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(View view) {
        final List<String> result = new ArrayList<>();
        collect(view, result);
        return result;
    }

    private static void collect(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            final CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0)
                result.add(text.toString());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), result);
    }

    public static void savePicture(Activity activity, File file) throws IOException {
        final View root = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws IOException {
        final Activity activity = launch();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView()))
            System.out.println("  " + text);
        savePicture(activity, new File("target/screen.png"));
        System.out.println("Picture: target/screen.png");
    }
}
