/*
 * Runs the image translation screen end to end: it opens from the drawer, takes a PNG from a
 * gallery picker and then from a camera app, and translates a tapped word. writeImage draws the
 * pictures. waitFor turns the main looper while recognition runs in the background. tap converts a
 * recognized word box from image pixels into a touch on the view. Every check reads state shared
 * by the presenter and the fragment: cachedRecognitionData keyed by language, and the
 * viewsAreEnabled flag that the waits use to tell when a recognition pass has finished.
 */
package com.mitavik.mobile.lingvo.translation.graphics.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/** From the drawer: gallery image and camera photo recognized, a tapped word translated. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageTranslationTest {

    /** Black printed lines on white, as a PNG. */
    public static void writeImage(OutputStream out, String... lines) {
        // The height leaves 120 pixels of margin plus 110 per line, so two lines give an 800 by
        // 340 image and no lines give a blank 800 by 120 one.
        Bitmap bitmap = Bitmap.createBitmap(800, 120 + 110 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        // Each baseline sits 110 pixels below the one before, starting at 140, so the second
        // line's baseline is at 250 and its glyphs lie below the first line's.
        for (int i = 0; i < lines.length; i++) canvas.drawText(lines[i], 40, 140 + 110 * i, paint);
        // PNG is lossless, so the quality argument has no effect on the pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** Runs the main looper until done holds (the background does the work); fails after two minutes. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is 120000 ms of real time from System.currentTimeMillis, so a recognition
        // that never ends fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs whatever the background work has posted to the main thread, which is
            // where the state the predicate reads gets updated; without this step the predicate
            // could stay false until the timeout.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(100);
        }
    }

    /**
     * Assumes the image is scaled to fit and centred, with the smaller ratio as the scale and half
     * of the spare room as the offset. For a 720 by 960 view and an 800 by 340 image, the scale is
     * min(0.9, 2.82) = 0.9, the x offset is 0 and the y offset is (960 - 306) / 2 = 327, so an
     * image point (100, 200) maps to (90, 507).
     */
    private static void tap(ImageWithSelectionView view, Rect word, int imageWidth, int imageHeight) {
        float scale = Math.min((float) view.getWidth() / imageWidth, (float) view.getHeight() / imageHeight);
        float x = (view.getWidth() - imageWidth * scale) / 2 + word.exactCenterX() * scale;
        float y = (view.getHeight() - imageHeight * scale) / 2 + word.exactCenterY() * scale;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant and the same point make a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Linear search by text that returns the first box whose word matches; a missing word fails
     * with the list of words that were found.
     */
    private static Rect rectOf(Map<SerializableRect, String> words, String word) {
        for (Map.Entry<SerializableRect, String> entry : words.entrySet())
            if (entry.getValue().equals(word)) return entry.getKey().toRect();
        throw new AssertionError(word + " not in " + words.values());
    }

    @Test
    public void galleryAndCameraImagesAreRecognizedAndTappedWordsTranslated() throws IOException {
        Activity main = StartTest.mainScreen();
        // Both permissions are granted before either image source is used.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.imageTranslation, 0);
        final ImageTranslationActivity screen = (ImageTranslationActivity) AppStart.settle(main, null);
        final ImageTranslationFragment fragment = (ImageTranslationFragment) screen.getMasterFragment();
        final ImageTranslationFragmentPresenter presenter = fragment.getPresenter();

        // Gallery: the picker answers with a file of the user's.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);
        shadowOf(screen).clickMenuItem(R.id.useGallery);
        // The started intent is kept so that receiveResult answers the same request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(screen.getFilesDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            writeImage(out, "good dog", "house");
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Recognition counts as done only when the English results are cached and the views are
        // enabled again.
        waitFor(() -> presenter.cachedRecognitionData.containsKey(Language.ENGLISH) && fragment.viewsAreEnabled);
        HashMap<SerializableRect, String> words = presenter.cachedRecognitionData.get(Language.ENGLISH);
        // The map's values have no fixed order, so they are sorted into a TreeSet before the
        // comparison.
        assertEquals("[dog, good, house]", new TreeSet<>(words.values()).toString());
        Rect house = rectOf(words, "house");
        // "house" is drawn at x = 40 on the second line, baseline 250, at text size 72, so its box
        // starts near the left edge, lies below the first line and is wider than 150 pixels.
        assertTrue(house.left < 60 && house.top > 150 && house.width() > 150);

        // 800 by 340 is the size writeImage gives two lines.
        tap(fragment.getImageView(), house, 800, 340);
        waitFor(() -> AppStart.texts(fragment.getResultView()).contains("дом"));
        assertEquals("[house, дом]", AppStart.texts(fragment.getResultView()).toString());
        AppStart.savePicture(screen, new File("target/image-translation.png"));
        // The toolbar leaves the direction room to show its whole name.
        final TextView direction = (TextView) screen.directionSpinner.getSelectedView();
        assertEquals("English → Russian", direction.getText().toString());
        assertEquals(0, direction.getLayout().getEllipsisCount(0));

        // Another source language: the image is recognized again, in Russian.
        screen.invertButton.performClick();
        // Inverting the direction makes the screen recognize the image again under the Russian
        // key; inverting a second time restores English as the current language.
        waitFor(() -> presenter.cachedRecognitionData.containsKey(Language.RUSSIAN) && fragment.viewsAreEnabled);
        screen.invertButton.performClick();
        assertEquals(Language.ENGLISH, presenter.currentLanguage);

        // Camera app: it writes the photo to the offered file.
        shadowOf(screen).clickMenuItem(R.id.useCamera);
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera intent must offer an output URI, because the test writes the photo through
        // it.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            writeImage(out, "cat book");
        }
        // The photo is already at the offered URI, so the result carries no data.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> presenter.cachedRecognitionData.containsKey(Language.ENGLISH) && fragment.viewsAreEnabled);
        assertEquals("[book, cat]", new TreeSet<>(presenter.cachedRecognitionData.get(Language.ENGLISH).values()).toString());

        // No text on the picture.
        try (OutputStream out = new FileOutputStream(picked)) {
            // With no lines the picture is plain white.
            writeImage(out);
        }
        shadowOf(screen).clickMenuItem(R.id.useGallery);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> screen.getString(R.string.messageNoRecognitionResult).equals(ShadowToast.getTextOfLatestToast()));
        // A picture with no text leaves no cached recognition for any language.
        assertTrue(presenter.cachedRecognitionData.isEmpty());

        // A file that is no picture: the user is told, and the image is gone.
        try (OutputStream out = new FileOutputStream(picked)) {
            // These bytes cannot be decoded as an image.
            out.write("not a picture".getBytes());
        }
        shadowOf(screen).clickMenuItem(R.id.useGallery);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> screen.getString(R.string.messageUnsupportedImageFormat).equals(ShadowToast.getTextOfLatestToast()));
        // The screen's copy of the image is removed once the format is rejected.
        assertFalse(LingvoFileUtils.getRecognitionImageFile().exists());
    }
}
