/*
 * Declares the operations of a recognition manager: text recognition on Bitmaps or NV21 frames,
 * optionally limited to a region; text search, colour detection, motion correction and
 * frame-quality tools for video; translation through a dictionary; and close. Long calls report
 * progress through RecognitionCallback, whose return value can stop the work. The nested enums
 * carry the warning and rotation values passed to that callback. RecognitionContext has a method
 * of the same name for each recognition and video operation, which also takes a
 * RecognitionConfiguration and a TimersListener.
 */
package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.mitavik.mobile.ocr4.layout.MocrBarcode;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;
import com.mitavik.mobile.rtr.Engine.LicenseException;

import java.io.IOException;

/**
 * Recognition entry point of the OCR core. One manager owns one recognition context.
 */
public interface RecognitionManager {

	/**
	 * The settings object that RecognitionContext reads on each call, for languages and the
	 * default search region.
	 */
	RecognitionConfiguration getRecognitionConfiguration();

	void setRecognizerThreadsCount(int numOfThreads) throws IllegalStateException;

	MocrLayout recognizeText(Bitmap bitmap, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException;

	MocrLayout recognizeText(NV21Image image, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException;

	MocrLayout recognizeText(Bitmap bitmap, MocrImageRegion textRegion, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException;

	MocrLayout recognizeText(NV21Image image, MocrImageRegion textRegion, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException;

	MocrLayout recognizeTextRegion(Bitmap bitmap, MocrImageRegion textRegion, RecognitionCallback callback, int flags) throws LicenseException, IllegalStateException, IOException;

	MocrBusinessCard recognizeBusinessCard(Bitmap cardImage, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException;

	MocrBusinessCard recognizeBusinessCard(NV21Image image, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException;

	MocrBarcode recognizeBarcode(Bitmap bitmap, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException;

	MocrLayout extractBarcodes(Bitmap bitmap, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException;

	MocrLayout extractBarcodes(NV21Image image, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException;

	MocrTextAreasOnPhoto findTextOnPhoto(Bitmap photoImage, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException;

	String translate(String text, InternalTranslationResult result) throws IOException;

	void setDictionary(String dictionaryName);

	/**
	 * RecognitionContext answers the matching query with the median word-height test of its last
	 * recognition.
	 */
	@Deprecated
	boolean isSearchSmallTextModeEnabled();

	MocrTextAreasOnPhoto findTextOnVideo(NV21Image image, boolean flag, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException;

	void detectColorsInTextAreas(MocrTextAreasOnPhoto textAreas);

	Rect hasTextOnVideo(NV21Image image, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException;

	/**
	 * On success the text areas are moved in place, and false means no shift matched closely
	 * enough.
	 */
	Boolean performMotionCorrection(NV21Image refImage, NV21Image inputImage, MocrTextAreasOnPhoto textAreas, boolean strictResolutionChange) throws LicenseException, IllegalStateException, ImageLoadingFailedException;

	Boolean performMotionCorrectionWithContext(NV21Image refImage, NV21Image inputImage, MocrTextAreasOnPhoto textAreas, boolean strictResolutionChange, int contextIndex) throws LicenseException, IllegalStateException, ImageLoadingFailedException;

	/**
	 * Meant to follow a performMotionCorrectionWithContext call: that call's input frame becomes
	 * the reference for its context index.
	 */
	void performMotionCorrectionSetCurrentFrameAsNewReference();

	void performMotionCorrectionFreeContext();

	Point performFastMotionEstimation(NV21Image refImage, NV21Image inputImage) throws LicenseException, IllegalStateException, ImageLoadingFailedException;

	/**
	 * A null motionRect measures the whole frame, and the result lies between 0 and 100.
	 */
	int estimateFrameQuality(NV21Image refImage, int threshold, int percent, Rect motionRect) throws IllegalStateException, ImageLoadingFailedException;

	Point[] calculateFieldQuadrangle(Point[] points);

	/** Releases the recognition context; later calls open a new one. */
	void close();

	/**
	 * RecognitionContext reports progress at 5, 80 and 100 percent and turns a true return into
	 * InterruptedIOException; onPrebuiltWordsInfoReady receives the raw word-record count before
	 * parsing.
	 */
	interface RecognitionCallback {
		/** @return true to stop the recognition */
		boolean onRecognitionProgress(int progress, RecognitionWarning warning);

		void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo info);

		void onRotationTypeDetected(RotationType rotationType);
	}

	/**
	 * SmallTextSize is sent with the final progress report when the median word height falls below
	 * the small-text threshold.
	 */
	enum RecognitionWarning {
		NoWarning,
		SmallTextSize
	}

	/**
	 * The possible orientations passed to onRotationTypeDetected.
	 */
	enum RotationType {
		NO_ROTATION,
		CLOCKWISE,
		COUNTERCLOCKWISE,
		UPSIDE_DOWN
	}
}
