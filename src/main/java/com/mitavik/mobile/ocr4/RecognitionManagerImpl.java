/*
 * Adapts the RecognitionManager interface to the recognition context returned by the inherited
 * getContext(). Most methods fetch that context and forward their arguments, adding the stored
 * configuration and the current timers listener to the recognition, barcode, text-finding and
 * video calls. Translation is forwarded with the dictionary name kept from setDictionary, so that
 * setter must run first for a chosen dictionary to apply. The two argument-less motion correction
 * methods act only on state kept inside the context by earlier motion calls. The only local
 * computation is calculateFieldQuadrangle, which packs points into a flat int array for a native
 * call and unpacks four corners from the result.
 */
package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.mitavik.mobile.ocr4.layout.MocrBarcode;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;
import com.mitavik.mobile.rtr.Engine.LicenseException;

import java.io.IOException;

public final class RecognitionManagerImpl extends RecognitionContextHolderImpl implements RecognitionManager {
	/**
	 * Number of corners in one field quadrangle: calculateFieldQuadrangle requires the input
	 * length to be a multiple of it and always returns exactly this many points.
	 */
	public static final int FIELD_QUADRANDLE_SIZE = 4;
	
	/**
	 * Fixed at construction and passed to every recognition, barcode, motion and quality call, so
	 * all calls on one instance share the same settings.
	 */
	public final RecognitionConfiguration _recognitionConfiguration;
	/**
	 * Null until setTimersListener is called; its current value is read at each call, so changing
	 * it affects only later calls.
	 */
	public TimersListener _timersListener;
	/**
	 * Dictionary name forwarded by translate; it stays null until setDictionary sets it.
	 */
	public String translationDictionaryName;
	

	/**
	 * Stores the configuration only; the recognition context itself comes from the superclass
	 * whenever a method calls getContext.
	 */
	public RecognitionManagerImpl(RecognitionConfiguration recognitionConfiguration) throws LicenseException 
	{
		_recognitionConfiguration = recognitionConfiguration;
	}


	public void setTimersListener(TimersListener listener)
	{
		_timersListener = listener;
	}
	
	
	@Override
	public RecognitionConfiguration getRecognitionConfiguration()
	{
		return _recognitionConfiguration;
	}

	@Override
	public void setRecognizerThreadsCount(int numOfThreads) throws IllegalStateException
	{
		// The thread count goes straight to the context and is not recorded in the stored
		// configuration.
		RecognitionContext context = getContext();
		context.setRecognizerThreadsCount(numOfThreads);
	}

	
	@Override
	public MocrLayout recognizeText(Bitmap bitmap, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException
	{
		RecognitionContext context = getContext();
		return context.recognizeText(_recognitionConfiguration, bitmap, callback, _timersListener);
	}
	
	/**
	 * NV21 overloads also declare ImageLoadingFailedException, which the Bitmap overloads do not.
	 */
	@Override
	public MocrLayout recognizeText(NV21Image image, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException
	{
		RecognitionContext context = getContext();
		return context.recognizeText(_recognitionConfiguration, image, callback, _timersListener);
	}

	/**
	 * The region is forwarded together with the whole image rather than being cropped here.
	 */
	@Override
	public MocrLayout recognizeText(Bitmap bitmap, MocrImageRegion textRegion, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException
	{
		RecognitionContext context = getContext();
        return context.recognizeText(_recognitionConfiguration, bitmap, textRegion, callback, _timersListener);
	}
	
	@Override
	public MocrLayout recognizeText(NV21Image image, MocrImageRegion textRegion, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException
	{
		RecognitionContext context = getContext();
        return context.recognizeText(_recognitionConfiguration, image, textRegion, callback, _timersListener);
	}

	/**
	 * Unlike recognizeText, flags is forwarded as well, and the context call takes it before the
	 * callback.
	 */
	@Override
	public MocrLayout recognizeTextRegion(Bitmap bitmap, MocrImageRegion textRegion, RecognitionCallback callback, int flags) throws LicenseException, IllegalStateException, IOException
	{
		RecognitionContext context = getContext();
        return context.recognizeTextRegion(_recognitionConfiguration, bitmap, textRegion, flags, callback, _timersListener);
	}
	
	@Override
	public MocrBusinessCard recognizeBusinessCard(Bitmap cardImage, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException
	{
		RecognitionContext context = getContext();
		return context.recognizeBusinessCard(_recognitionConfiguration, cardImage, callback, _timersListener);
	}
	
	@Override
    public MocrBusinessCard recognizeBusinessCard(NV21Image image, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException
	{
		RecognitionContext context = getContext();
		return context.recognizeBusinessCard(_recognitionConfiguration, image, callback, _timersListener);
	}


	@Override
	public MocrBarcode recognizeBarcode(Bitmap bitmap, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException
	{
		RecognitionContext context = getContext();
		return context.recognizeBarcode(_recognitionConfiguration, bitmap, callback, _timersListener);
	}
	
	@Override
	public MocrLayout extractBarcodes(Bitmap bitmap, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException
	{
		RecognitionContext context = getContext();
		return context.extractBarcodes(_recognitionConfiguration, bitmap, callback, _timersListener);
	}

	@Override
	public MocrLayout extractBarcodes(NV21Image image, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException
	{
		RecognitionContext context = getContext();
		return context.extractBarcodes(_recognitionConfiguration, image, callback, _timersListener);
	}
	
	@Override
	public MocrTextAreasOnPhoto findTextOnPhoto(Bitmap photoImage, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException
	{
		RecognitionContext context = getContext();
		return context.findTextOnPhoto(_recognitionConfiguration, photoImage, callback, _timersListener);
	}
	
   
    /**
     * Uses no recognition configuration; only the text, the stored dictionary name and the result
     * object are forwarded.
     */
    @Override
    public String translate(String text, InternalTranslationResult result) throws IOException {
    	RecognitionContext context = getContext();
    	return context.translateText(text, translationDictionaryName, result);
    }
    
    @Override
    public void setDictionary(String dictionaryName)
    {
    	translationDictionaryName = dictionaryName;
    }

	/**
	 * Reads the flag from the context, not from the stored configuration.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean isSearchSmallTextModeEnabled() {
		RecognitionContext context = getContext();
		return context.isSearchSmallTextModeEnabled();
	}


	/**
	 * The boolean flag is forwarded unchanged, with the callback and timers listener after it.
	 */
	@Override
	public MocrTextAreasOnPhoto findTextOnVideo(NV21Image image, boolean flag, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException {
		RecognitionContext context = getContext();
		return context.findTextOnVideo(_recognitionConfiguration, image, flag, callback, _timersListener);
	}


	@Override
	public void detectColorsInTextAreas(MocrTextAreasOnPhoto textAreas) {
		RecognitionContext context = getContext();
		context.detectColorsInTextAreas(textAreas);
	}


	@Override
	public Rect hasTextOnVideo(NV21Image image, RecognitionCallback callback) throws LicenseException, IllegalStateException, IOException, ImageLoadingFailedException {
		RecognitionContext context = getContext();
		return context.hasTextOnVideo(_recognitionConfiguration, image, callback, _timersListener);
	}


	/**
	 * Returns the boxed Boolean from the context as is; no timers listener or callback is passed
	 * to motion calls.
	 */
	@Override
	public Boolean performMotionCorrection(NV21Image refImage, NV21Image inputImage, 
                                                       MocrTextAreasOnPhoto textAreas, boolean strictResolutionChange) throws LicenseException, IllegalStateException, ImageLoadingFailedException {
		RecognitionContext context = getContext();
		return context.performMotionCorrection(_recognitionConfiguration, refImage, inputImage, textAreas, strictResolutionChange);
	}

	
	/**
	 * Same forwarding as performMotionCorrection, plus contextIndex as the last argument.
	 */
	@Override
	public Boolean performMotionCorrectionWithContext(NV21Image refImage, NV21Image inputImage, 
                                                       MocrTextAreasOnPhoto textAreas,
                                                       boolean strictResolutionChange, int contextIndex) throws LicenseException, IllegalStateException, ImageLoadingFailedException {
		RecognitionContext context = getContext();
		return context.performMotionCorrectionWithContext(_recognitionConfiguration, refImage, inputImage, textAreas, strictResolutionChange, contextIndex);
	}


	/**
	 * Takes no arguments: it acts only on state the context keeps from earlier motion correction
	 * calls.
	 */
	@Override
	public void performMotionCorrectionSetCurrentFrameAsNewReference()
	{
		RecognitionContext context = getContext();
		context.performMotionCorrectionSetCurrentFrameAsNewReference();
	}

	@Override
	public void performMotionCorrectionFreeContext()
	{
		RecognitionContext context = getContext();
		context.performMotionCorrectionFreeContext();
	}
	
	/**
	 * Only the configuration and the two frames are forwarded; no callback or timers listener.
	 */
	@Override
	public Point performFastMotionEstimation(NV21Image refImage, NV21Image inputImage) throws LicenseException, IllegalStateException, ImageLoadingFailedException {
		RecognitionContext context = getContext();
		return context.performFastMotionEstimation(_recognitionConfiguration, refImage, inputImage);
	}


	/**
	 * threshold, percent and motionRect are forwarded unchanged; this call does not declare
	 * LicenseException.
	 */
	@Override
	public int estimateFrameQuality(NV21Image refImage, int threshold, int percent, Rect motionRect) throws IllegalStateException, ImageLoadingFailedException {
		RecognitionContext context = getContext();
		return context.estimateFrameQuality(_recognitionConfiguration, refImage, threshold, percent, motionRect);
	}


	/**
	 * Requires a non-null array; the result always holds exactly four points, whatever the input
	 * count.
	 */
	@Override
	public Point[] calculateFieldQuadrangle(Point[] points)
	{
		// An empty array passes because 0 % 4 is 0; six points are rejected, eight are accepted.
		if (points.length % FIELD_QUADRANDLE_SIZE != 0) {
			throw new IllegalArgumentException();
		}

		// Point i lands at indices 2i and 2i+1, so eight points become sixteen ints.
		int[] tempInputPoints = new int[points.length * 2];
		for (int i = 0; i < points.length; ++i) {
			tempInputPoints[i * 2] = points[i].x;
			tempInputPoints[(i * 2) + 1] = points[i].y;
		}

		// Eight ints, room for four x,y pairs, however many quadrangles were passed in.
		int[] tempOutputPoints = new int[2 * 2 * 2];

		RecognitionContext context = getContext();
		// The native call writes its result into tempOutputPoints; nothing is returned directly.
		context.nativeCalculateFieldQuadrangle(tempInputPoints, tempOutputPoints);

		Point[] resultPoints = new Point[FIELD_QUADRANDLE_SIZE];
		for (int i = 0; i < resultPoints.length; ++i) {
			// Output indices 0 and 1 become the first corner, 6 and 7 the fourth.
			resultPoints[i] = new Point(tempOutputPoints[i * 2], tempOutputPoints[(i * 2) + 1]);
		}

        return resultPoints;
	}
	
	/**
	 * Handed to the context on each recognition call along with the configuration; receives an
	 * operation name and its duration.
	 */
	public interface TimersListener
	{
		/**
		 * Notifies listener about timers
		 * @param name Operation name 
		 * @param duration Execution time
		 */
		void onTimerResult(String name, int duration);
	}
}
