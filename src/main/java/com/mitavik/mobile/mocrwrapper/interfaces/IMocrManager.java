package com.mitavik.mobile.mocrwrapper.interfaces;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;

import com.mitavik.mobile.ocr4.RecognitionLanguage;

/**
 * Asynchronous OCR. Progress arrives as the RECOGNITION_PROGRESS broadcast, the result through the
 * PendingIntent given to MocrWrapperManager.getInstance.
 */
public interface IMocrManager {

	/** @return false when the language cannot be recognized; the previous one stays in use */
	boolean onRecognitionLanguageChanged(RecognitionLanguage language);

	/**
	 * Recognizes the image (inside region when given). Without a point the result holds all words;
	 * with one, only the word at (or nearest to) the point.
	 */
	void recognize(Uri imageUri, Point point, Rect region);

	void recognize(Bitmap image, Point point, Rect region);

	/** Drops the running recognition: it delivers neither progress nor a result. */
	void stopRecognition();
}
