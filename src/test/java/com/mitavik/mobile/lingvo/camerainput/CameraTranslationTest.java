/*
 * Opens camera translation from its home-screen widget and checks both modes on images drawn here.
 * A 640x480 frame with one line of three words is handed to ShadowQcarUtils as the live camera
 * picture. Pressing recognize fills the minicard with the centre word's translation, and the
 * minicard opens a full card in a WebView. Pressing recognize again must clear the heading at
 * once. For photo mode, a fake gallery activity is registered for image picks, and its result
 * hands over a 720x960 picture with two words. The centre word is translated first, then a tap on
 * the lower word. printed, tap and find are the drawing, touch and view-search helpers.
 */
package com.mitavik.mobile.lingvo.camerainput;

import static com.mitavik.mobile.lingvo.translation.graphics.images.ImageTranslationTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.widget.MinicardWidget;
import com.mitavik.stubs.host.AppStart;
import com.mitavik.stubs.qcar.ShadowQcarUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** The camera translation screen opened from its home-screen widget: live and photo modes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraTranslationTest {
    /** Black words printed on white, centred horizontally at the given heights (fractions). */
    private static File printed(int width, int height, float textSize, String[] words, float[] ys) throws Exception {
        // Draws in ARGB_8888 on a white background so the black text has full contrast.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        // Centred alignment makes the x value the middle of each word, so every word is centred at
        // half the width.
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < words.length; i++)
            canvas.drawText(words[i], width / 2f, height * ys[i] - (paint.ascent() + paint.descent()) / 2, paint);
        // A temp PNG. Quality 100 is ignored by PNG, which is lossless.
        final File file = File.createTempFile("printed", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void tap(View view, float x, float y) {
        // Both events share the same down time, and the UP event comes 50 ms later, so the view
        // sees a short tap at (x, y) in its own coordinates.
        final long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Depth-first, pre-order search. It returns the view itself if it matches, otherwise the first
     * match among its children in order, or null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void widgetOpensLiveAndPhotoTranslation() throws Exception {
        final Activity main = StartTest.mainScreen();
        final Application app = RuntimeEnvironment.getApplication();
        // The camera permission is granted up front so no permission request interrupts the flow.
        shadowOf(app).grantPermissions("android.permission.CAMERA"); // granted earlier
        // The single line sits at half height, so the centre of the frame falls on the middle
        // word, house.
        ShadowQcarUtils.setFrameImage(printed(640, 480, 32, new String[]{"cat house dog"}, new float[]{0.5f}));

        final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        final int widget = shadowOf(widgets).createWidget(CameraTranslationWidget.class, R.layout.camera_translation_widget);
        // Clicking the widget's button starts the camera screen. The started intent is taken from
        // the application and then settled.
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.translateWithCamera).performClick();
        final Activity camera = AppStart.settle(main, shadowOf(app).getNextStartedActivity());
        assertEquals(CameraTranslationActivity.class, camera.getClass());

        // Live: the word at the frame's centre, its minicard, then its full card.
        camera.findViewById(R.id.buttonRecognize).performClick();
        final View minicard = camera.findViewById(R.id.minicardWidget1);
        // The recognition result arrives over time, so waitFor polls until the minicard shows the
        // centre word's translation.
        waitFor(() -> AppStart.texts(minicard).contains("дом"));
        minicard.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The full card is the first WebView found in the window.
        final WebView card = find(camera.getWindow().getDecorView(), WebView.class);
        // Waits until the card has loaded its HTML, then checks that the same translation is in
        // it.
        waitFor(() -> shadowOf(card).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(card).getLastLoadDataWithBaseURL().data.contains("дом"));
        camera.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Recognizing again wipes the card at once: no word of the last one is left behind.
        camera.findViewById(R.id.buttonRecognize).performClick();
        // Checked right after the click with no idle first, so the old heading must be cleared
        // immediately rather than only when the next result arrives.
        assertEquals("", ((MinicardWidget) minicard).getHeadingText());
        waitFor(() -> AppStart.texts(minicard).contains("дом"));

        // Photo: a gallery picture; the word at its centre first, then a tapped one.
        final ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gallery);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gallery, filter);
        // On the photo, cat is at the centre (0.5) and water is lower down (0.8).
        final File photo = printed(720, 960, 56, new String[]{"cat", "water"}, new float[]{0.5f, 0.8f});

        // Opens the swipe menu so the gallery button can be clicked.
        camera.findViewById(R.id.swipe_menu_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.buttonGallery).performClick();
        // The pick request the screen sent. receiveResult answers it as the gallery would, with
        // the photo's file URI.
        final ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> AppStart.texts(minicard).contains("кошка"));
        final View photoView = camera.findViewById(R.id.photo_translation_widget);
        // Treats the photo as scaled to fit and centred in the view. The smaller ratio is the
        // scale, so water, 0.3 of the photo's height below the centre, is 0.3*960*scale view
        // pixels below the view's centre. For example, a 720x1080 view gives scale min(1, 1.125) =
        // 1 and a tap 288 px below the centre.
        final float scale = Math.min(photoView.getWidth() / 720f, photoView.getHeight() / 960f);
        tap(photoView, photoView.getWidth() / 2f, photoView.getHeight() / 2f + 0.3f * 960 * scale);
        waitFor(() -> AppStart.texts(minicard).contains("вода"));
    }
}
