/*
 * Films a page of printed words through ShadowImageCamera and checks that the translated lines
 * show over the video preview. The drawer hides the video item until a camera image is supplied
 * and the app is launched again. The test then opens the screen and reads the overlay through
 * shown(), waiting with ImageTranslationTest.waitFor. A pause issued by reflection must stop text
 * capture and release its workers without changing the preview's size during a layout pass. A
 * resume must restart capture and bring the two lines back.
 */
package com.mitavik.mobile.lingvo.translation.graphics.video;

import static com.mitavik.mobile.lingvo.translation.graphics.images.ImageTranslationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.rtr.ITextCaptureService;
import com.mitavik.mobile.stubs.camera.ShadowImageCamera;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the drawer, which offers video translation only with a camera: the camera films printed
 * words and their translated lines show over the preview while the screen is resumed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoTranslationTest {

    /**
     * Returns the text of each line the overlay currently holds, in the order of its array.
     */
    private static List<String> shown(VideoTranslationFragment fragment) {
        List<String> texts = new ArrayList<>();
        for (ITextCaptureService.TextLine line : fragment.textLinesView.lines) texts.add(line.text);
        return texts;
    }

    @Test
    public void cameraFramesShowTranslatedLinesWhileResumed() throws IOException {
        // A 720 by 960 white page with "good dog" on a baseline at 400 and "house" at 560 gives
        // two separate lines for capture.
        Bitmap page = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(80);
        canvas.drawText("good dog", 60, 400, paint);
        canvas.drawText("house", 60, 560, paint);
        // The page goes into the cache directory, from where ShadowImageCamera.show supplies it as
        // the camera's image.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Menu drawer = ((NavigationView) StartTest.mainScreen().findViewById(R.id.navigation)).getMenu();
        // Before any camera image is supplied, only image translation is offered.
        assertFalse(drawer.findItem(R.id.videoTranslation).isVisible());
        assertTrue(drawer.findItem(R.id.imageTranslation).isVisible());

        ShadowImageCamera.show(image);
        Activity main = AppStart.launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        drawer = ((NavigationView) main.findViewById(R.id.navigation)).getMenu();
        // In the activity launched after show, the video item appears.
        assertTrue(drawer.findItem(R.id.videoTranslation).isVisible());
        drawer.performIdentifierAction(R.id.videoTranslation, 0);
        Activity screen = AppStart.settle(main, null);
        assertEquals(VideoTranslationActivity.class, screen.getClass());
        VideoTranslationFragment fragment = (VideoTranslationFragment) ((VideoTranslationActivity) screen).getMasterFragment();

        waitFor(() -> shown(fragment).size() == 2);
        // The overlay shows the translations in upper case and in page order.
        assertEquals("[ХОРОШИЙ СОБАКА, ДОМ]", shown(fragment).toString());
        AppStart.savePicture(screen, new File("target/video-translation.png"));

        // The camera has no flash unit: turning the flash on leaves the camera as it is.
        shadowOf(screen).clickMenuItem(R.id.manageFlash);

        // Paused and resumed as the system does when another window covers part of the screen.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performPause");
        // After the pause, capture is not running and the service holds no workers.
        VideoTranslationFragmentPresenter presenter = fragment.getPresenter();
        assertFalse(presenter.textCaptureIsRunning);
        assertNull(presenter.textCaptureService.workers);
        // A layout pass meanwhile, as when the covering window moves: the released camera's preview
        // keeps its size.
        View preview = fragment.cameraLayout.getChildAt(0);
        // The height is recorded before the layout pass and compared after it.
        int previewHeight = preview.getHeight();
        preview.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // This confirms that the requested layout has run, so the height check that follows is not
        // vacuous.
        assertFalse(preview.isLayoutRequested());
        assertEquals(previewHeight, preview.getHeight());

        // performResume takes a boolean and a String; both are passed by reflection, in the same
        // way as performPause.
        ReflectionHelpers.callInstanceMethod(Activity.class, screen, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "test"));
        // Clearing the overlay makes the wait prove that lines were captured again after the
        // resume.
        fragment.textLinesView.lines = new ITextCaptureService.TextLine[0];
        waitFor(() -> presenter.textCaptureIsRunning && shown(fragment).size() == 2);
    }
}
