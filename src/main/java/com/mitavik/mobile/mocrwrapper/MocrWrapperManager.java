/*
 * Single front for the OCR engine: requests queue on one worker thread, and each builds its own
 * RecognitionManager from a copy of the language setting, recognizes the whole image or one region
 * and turns the layout into annotated text. A generation counter cancels work: each request
 * captures it when queued, stopRecognition bumps it, and later checkpoints drop a task whose
 * captured value is stale. Progress and rotation go out as broadcasts limited to this app's
 * package; the result or failure goes through the PendingIntent most recently passed to
 * getInstance.
 */
package com.mitavik.mobile.mocrwrapper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Annotation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import com.mitavik.mobile.mocrwrapper.interfaces.IMocrManager;
import com.mitavik.mobile.ocr4.ImageLoadingFailedException;
import com.mitavik.mobile.ocr4.RecognitionConfiguration;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.RecognitionManagerImpl;
import com.mitavik.mobile.ocr4.layout.MocrCharacter;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs recognitions one after another on a worker thread. The result (RESULT_OK) carries the text
 * as a Spanned with an Annotation (key "android.graphics.Rect", value Rect.flattenToString()) on
 * every word; a failure (RESULT_CANCELED) carries the exception's class name.
 */
public final class MocrWrapperManager implements IMocrManager {

	public static final String ACTION_RECOGNITION_PROGRESS = "com.mitavik.mobile.mocrwrapper.action.RECOGNITION_PROGRESS";
	public static final String EXTRA_RECOGNITION_PROGRESS = "com.mitavik.mobile.mocrwrapper.RECOGNITION_PROGRESS";
	public static final String EXTRA_ROTATION_TYPE_DETECTED = "com.mitavik.mobile.mocrwrapper.ROTATION_TYPE_DETECTED";
	public static final String EXTRA_EDIT_TEXT_BUNDLES = "com.mitavik.mobile.mocr.EDIT_TEXT_BUNDLES";
	public static final String EXTRA_MODE = "com.mitavik.mobile.mocr.MODE";
	public static final String EXTRA_EXCEPTION = "com.mitavik.mobile.mocr.EXCEPTION";
	public static final int MODE_BITMAP = 16;
	public static final int MODE_URI = 17;

	private static final String TAG = "MocrWrapperManager";
	/**
	 * Guarded by the class lock in getInstance.
	 */
	private static MocrWrapperManager instance;

	private final Context context;
	/**
	 * One thread, so queued recognitions run one at a time in the order they were queued.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private final RecognitionConfiguration configuration = new RecognitionConfiguration();
	/**
	 * Volatile because getInstance can replace it while the worker thread delivers a result.
	 */
	private volatile PendingIntent resultIntent;
	private volatile int generation;

	private MocrWrapperManager(Context context) {
		this.context = context;
		configuration.setRecognitionLanguages(Collections.singleton(RecognitionLanguage.English));
	}

	/** One manager per process; each call makes the given PendingIntent the result target. */
	public static synchronized IMocrManager getInstance(Context context, PendingIntent resultIntent) {
		if (instance == null) {
			// The application context is kept, since the instance outlives any caller.
			instance = new MocrWrapperManager(context.getApplicationContext());
		}
		instance.resultIntent = resultIntent;
		return instance;
	}

	@Override
	public synchronized boolean onRecognitionLanguageChanged(RecognitionLanguage language) {
		// Null and Undefined are rejected, leaving the previous language in use.
		if (language == null || language == RecognitionLanguage.Undefined) {
			return false;
		}
		configuration.setRecognitionLanguages(Collections.singleton(language));
		return true;
	}

	@Override
	public void recognize(final Uri imageUri, final Point point, final Rect region) {
		// Captured on the caller's thread, so a stopRecognition made after this call but before
		// the task runs still cancels it.
		final int task = generation;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				// Decoding runs on the worker; a null decode becomes ImageLoadingFailedException,
				// so an unreadable image is reported as a failure with that class name.
				try (InputStream stream = context.getContentResolver().openInputStream(imageUri)) {
					Bitmap image = BitmapFactory.decodeStream(stream);
					if (image == null) throw new ImageLoadingFailedException("Cannot decode " + imageUri);
					recognize(task, image, point, region, MODE_URI);
				} catch (Exception e) {
					fail(task, MODE_URI, e);
				}
			}
		});
	}

	@Override
	public void recognize(final Bitmap image, final Point point, final Rect region) {
		final int task = generation;
		worker.execute(new Runnable() {
			@Override
			public void run() {
				recognize(task, image, point, region, MODE_BITMAP);
			}
		});
	}

	@Override
	public void stopRecognition() {
		generation++;
	}

	private void recognize(final int task, Bitmap image, Point point, Rect region, int mode) {
		// Checked first so a stopped task never reaches the engine.
		if (task != generation) return;
		RecognitionConfiguration taskConfiguration;
		// Copies the languages under the lock onRecognitionLanguageChanged holds, so a change
		// during a run affects only later tasks.
		synchronized (this) {
			taskConfiguration = new RecognitionConfiguration();
			taskConfiguration.setRecognitionLanguages(configuration.getRecognitionLanguages());
		}
		RecognitionManager manager = null;
		try {
			manager = new RecognitionManagerImpl(taskConfiguration);
			RecognitionManager.RecognitionCallback callback = new RecognitionManager.RecognitionCallback() {
				@Override
				public boolean onRecognitionProgress(int progress, RecognitionManager.RecognitionWarning warning) {
					if (task != generation) return true;
					broadcast(new Intent(ACTION_RECOGNITION_PROGRESS).putExtra(EXTRA_RECOGNITION_PROGRESS, progress));
					return false;
				}

				@Override
				public void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo info) {
					Log.v(TAG, info.wordCount + " words located");
				}

				@Override
				public void onRotationTypeDetected(RecognitionManager.RotationType rotationType) {
					broadcast(new Intent(ACTION_RECOGNITION_PROGRESS).putExtra(EXTRA_ROTATION_TYPE_DETECTED, rotationType));
				}
			};
			// With a region, the engine gets a one-element list holding just that rectangle.
			MocrLayout layout = region == null
					? manager.recognizeText(image, callback)
					: manager.recognizeText(image, new MocrImageRegion(new ArrayList<>(Collections.singletonList(region))), callback);
			// Recognition runs the same way with or without a point; the point only selects which
			// word is returned.
			CharSequence text = point == null ? allWords(layout) : wordAt(layout, point);
			// Checked again because stopRecognition may have been called while the engine worked.
			if (task != generation) return;
			deliver(Activity.RESULT_OK, new Intent().putExtra(EXTRA_MODE, mode).putExtra(EXTRA_EDIT_TEXT_BUNDLES, text));
		} catch (Exception e) {
			fail(task, mode, e);
		} finally {
			// The per-task manager is closed on every path, including failures and stale returns.
			if (manager != null) manager.close();
		}
	}

	private void fail(int task, int mode, Exception e) {
		if (task != generation) return;
		Log.w(TAG, "Recognition failed", e);
		// Only the exception's class name travels in the Intent.
		deliver(Activity.RESULT_CANCELED, new Intent().putExtra(EXTRA_MODE, mode).putExtra(EXTRA_EXCEPTION, e.getClass().getName()));
	}

	private void broadcast(Intent intent) {
		// setPackage limits the broadcast to receivers in this app's own package.
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}

	private void deliver(int resultCode, Intent data) {
		try {
			// Uses the PendingIntent current at delivery time, which may be newer than the one set
			// when the request was made.
			resultIntent.send(context, resultCode, data);
		} catch (PendingIntent.CanceledException e) {
			Log.w(TAG, "Result target is gone", e);
		}
	}

	/** Words are runs of non-space characters; their box is the union of their characters'. */
	private static Spanned allWords(MocrLayout layout) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		for (MocrTextLine line : layout.getTextLines()) {
			// Lines are separated by one newline, with none before the first.
			if (text.length() > 0) text.append('\n');
			// A negative start means no word is open; box gathers the open word's character
			// rectangles.
			int start = -1;
			Rect box = new Rect();
			for (MocrCharacter character : line.getCharacters()) {
				// A space closes the open word and is appended without an annotation, so repeated
				// spaces make no empty words.
				if (character.getUnicode() == ' ') {
					annotate(text, start, box);
					start = -1;
					text.append(' ');
					continue;
				}
				if (start < 0) {
					start = text.length();
					// The first character's rectangle seeds the box, so the union below adds
					// nothing for it.
					box = new Rect(character.getRect());
				}
				box.union(character.getRect());
				// Character.toChars turns code points above the basic plane into two chars.
				text.append(new String(Character.toChars(character.getUnicode())));
			}
			// Closes the word that ends the line, since no space may follow it.
			annotate(text, start, box);
		}
		return text;
	}

	private static void annotate(SpannableStringBuilder text, int start, Rect box) {
		// Nothing is open when the line began with a space or two spaces came in a row.
		if (start < 0) return;
		// Example: a word boxed by 10,20 to 50,40 gets the value "10 20 50 40", which
		// Rect.unflattenFromString reads back.
		text.setSpan(new Annotation(Rect.class.getName(), box.flattenToString()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** The word whose box holds the point, else the one whose centre is nearest; empty when none. */
	private static CharSequence wordAt(MocrLayout layout, Point point) {
		Spanned words = allWords(layout);
		Annotation best = null;
		long bestDistance = Long.MAX_VALUE;
		for (Annotation annotation : words.getSpans(0, words.length(), Annotation.class)) {
			Rect box = Rect.unflattenFromString(annotation.getValue());
			long dx = box.centerX() - point.x, dy = box.centerY() - point.y;
			// A containing box scores -1, below any squared distance, and the strict comparison
			// keeps the first of several containing boxes. Longs keep the squares from
			// overflowing. Example: point (100,100) and centre (103,104) score 9 + 16 = 25.
			long distance = box.contains(point.x, point.y) ? -1 : dx * dx + dy * dy;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = annotation;
			}
		}
		if (best == null) return "";
		int start = words.getSpanStart(best), end = words.getSpanEnd(best);
		// Copies the plain text and attaches a fresh annotation with the same key and value, so
		// the result holds only that word.
		SpannableStringBuilder word = new SpannableStringBuilder(words.subSequence(start, end).toString());
		word.setSpan(new Annotation(best.getKey(), best.getValue()), 0, word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return word;
	}
}
