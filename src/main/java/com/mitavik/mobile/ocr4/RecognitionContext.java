/*
 * Turns images into recognized text by way of a native word reader, and supplies the frame
 * arithmetic for the video modes. Text calls convert their input to an upright luminance plane,
 * recognize crops it to a region, asks Native.recognizeWords for tab-separated word records and
 * builds MocrTextLine objects whose characters share each word's box, with synthetic spaces
 * between words. Results become a MocrLayout, one area per line, or a bounding box. Recognize
 * stores the last luminance image and the small-text flag, which detectColorsInTextAreas and
 * isSearchSmallTextModeEnabled read afterwards. Motion references are kept per context index, and
 * an input frame becomes a reference only when
 * performMotionCorrectionSetCurrentFrameAsNewReference is called after a correction; after
 * release, checkOpen makes guarded calls throw IllegalStateException.
 */
package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.SystemClock;

import com.mitavik.mobile.ocr4.layout.MocrBarcode;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrCharacter;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextAreaOnPhoto;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One context of the recognition core. Words are read by the native core from a luminance image;
 * this class turns them into lines, areas and characters and does the frame arithmetic (motion,
 * quality, colours) of the video modes.
 */
public final class RecognitionContext {

	/** The native recognition core. */
	static final class Native {
		/**
		 * Reads the words on a width*height luminance image. One record per word in reading
		 * order: "line\tleft\ttop\tright\tbottom\tword", where line numbers the text lines.
		 */
		static native String[] recognizeWords(byte[] luminance, int width, int height, String[] languages);

		/** Translates each word of the text with the dictionary file at dictionaryPath. */
		static native String translateText(String dictionaryPath, String text) throws IOException;
	}

	/**
	 * Threshold on the median word-box height: sorted heights [6, 8, 12] give a median of 8, which
	 * is below 10, so the SmallTextSize warning is raised.
	 */
	private static final int SMALL_TEXT_HEIGHT = 10;
	/**
	 * Search radius in grid cells: shifts from -8 to 8 on each axis, 17 * 17 = 289 candidates,
	 * each multiplied by the grid step to give pixels.
	 */
	private static final int MOTION_SEARCH_STEPS = 8;
	/**
	 * Mean absolute luminance difference above which motion correction treats the best shift as no
	 * match and returns false.
	 */
	private static final int MOTION_MAX_DIFFERENCE = 40;

	private int recognizerThreadsCount = 1;
	private boolean released;
	private boolean smallText;
	/**
	 * The upright image of the most recent recognize call, together with lastWidth;
	 * detectColorsInTextAreas derives the height as length / lastWidth.
	 */
	private byte[] lastLuminance;
	private int lastWidth;
	/**
	 * Keyed by contextIndex and filled only by
	 * performMotionCorrectionSetCurrentFrameAsNewReference; an index with no entry uses the
	 * refImage argument.
	 */
	private final Map<Integer, NV21Image> motionReferences = new HashMap<>();
	/**
	 * The context index and input of the latest correction, remembered so that a later
	 * set-as-reference call knows which frame to store and under which key.
	 */
	private int lastMotionContext;
	private NV21Image lastMotionInput;

	/**
	 * Drops the image and references; checkOpen then throws in recognize,
	 * setRecognizerThreadsCount, motion correction, fast motion estimation and frame quality.
	 */
	synchronized void release() {
		released = true;
		lastLuminance = null;
		motionReferences.clear();
	}

	public synchronized void setRecognizerThreadsCount(int numOfThreads) {
		checkOpen();
		if (numOfThreads < 1) throw new IllegalArgumentException("Threads count must be positive");
		recognizerThreadsCount = numOfThreads;
	}

	public MocrLayout recognizeText(RecognitionConfiguration cfg, Bitmap bitmap, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) throws IOException {
		return recognizeText(cfg, bitmap, null, cb, tl);
	}

	public MocrLayout recognizeText(RecognitionConfiguration cfg, NV21Image image, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) throws IOException {
		return recognizeText(cfg, image, null, cb, tl);
	}

	public MocrLayout recognizeText(RecognitionConfiguration cfg, Bitmap bitmap, MocrImageRegion region, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) throws IOException {
		// A Bitmap is read at its own size without rotation, and a null region falls back to the
		// configuration's custom search region.
		return new MocrLayout(recognize(cfg, luminance(bitmap), bitmap.getWidth(), bitmap.getHeight(), region, cb, tl));
	}

	public MocrLayout recognizeText(RecognitionConfiguration cfg, NV21Image image, MocrImageRegion region, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) throws IOException {
		// An NV21 frame is rotated first, so for orientation 90 or 270 the width and height handed
		// on are swapped.
		return new MocrLayout(recognize(cfg, image.getLuminance(), image.uprightWidth(), image.uprightHeight(), region, cb, tl));
	}

	public MocrLayout recognizeTextRegion(RecognitionConfiguration cfg, Bitmap bitmap, MocrImageRegion region, int flags, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) throws IOException {
		return recognizeText(cfg, bitmap, region, cb, tl);
	}

	/**
	 * Both business-card overloads and all barcode methods throw UnsupportedOperationException
	 * before touching any state.
	 */
	public MocrBusinessCard recognizeBusinessCard(RecognitionConfiguration cfg, Bitmap bitmap, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) {
		throw new UnsupportedOperationException("Business card recognition is not part of this recognition core");
	}

	public MocrBusinessCard recognizeBusinessCard(RecognitionConfiguration cfg, NV21Image image, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) {
		throw new UnsupportedOperationException("Business card recognition is not part of this recognition core");
	}

	public MocrBarcode recognizeBarcode(RecognitionConfiguration cfg, Bitmap bitmap, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) {
		throw new UnsupportedOperationException("Barcode recognition is not part of this recognition core");
	}

	public MocrLayout extractBarcodes(RecognitionConfiguration cfg, Bitmap bitmap, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) {
		throw new UnsupportedOperationException("Barcode recognition is not part of this recognition core");
	}

	public MocrLayout extractBarcodes(RecognitionConfiguration cfg, NV21Image image, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) {
		throw new UnsupportedOperationException("Barcode recognition is not part of this recognition core");
	}

	public MocrTextAreasOnPhoto findTextOnPhoto(RecognitionConfiguration cfg, Bitmap bitmap, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) throws IOException {
		// Each recognized line becomes its own area through toAreas.
		return toAreas(recognize(cfg, luminance(bitmap), bitmap.getWidth(), bitmap.getHeight(), null, cb, tl));
	}

	/** Word by word; words the dictionary lacks stay as they are. */
	public String translateText(String text, String dictionaryName, InternalTranslationResult result) throws IOException {
		// dictionaryName is handed to the native core as the dictionary path; result is filled
		// only once translation returns without throwing.
		String translation = Native.translateText(dictionaryName, text);
		if (result != null) result.dictionaryName = dictionaryName;
		return translation;
	}

	public synchronized boolean isSearchSmallTextModeEnabled() {
		// Holds the median-height test of the most recent recognize call that reached the parsing
		// stage.
		return smallText;
	}

	public MocrTextAreasOnPhoto findTextOnVideo(RecognitionConfiguration cfg, NV21Image image, boolean flag, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) throws IOException {
		return toAreas(recognize(cfg, image.getLuminance(), image.uprightWidth(), image.uprightHeight(), null, cb, tl));
	}

	/** Text colour = darkest, background = lightest luminance inside each character box. */
	public synchronized void detectColorsInTextAreas(MocrTextAreasOnPhoto textAreas) {
		// Before any recognition, or after release, there is nothing to sample, so the colours
		// stay as they were.
		if (lastLuminance == null) return;
		int height = lastLuminance.length / lastWidth;
		for (MocrTextAreaOnPhoto area : textAreas.getTextAreas()) {
			for (MocrTextLine line : area.getTextLines()) {
				for (MocrCharacter character : line.getCharacters()) {
					// The rectangle is copied because intersect clips it in place, which would
					// otherwise shrink the character's own box.
					Rect r = new Rect(character.getRect());
					// Character boxes are taken in the coordinates of the last recognized image; a
					// box wholly outside it is skipped and keeps colour 0.
					if (!r.intersect(0, 0, lastWidth, height)) continue;
					int min = 255, max = 0;
					for (int y = r.top; y < r.bottom; y++) {
						for (int x = r.left; x < r.right; x++) {
							int value = lastLuminance[y * lastWidth + x] & 0xFF;
							min = Math.min(min, value);
							max = Math.max(max, value);
						}
					}
					// Multiplying by 0x010101 repeats the grey level in all three bytes, for
					// example 0x40 becomes 0x404040; the darkest value is used as the text colour
					// and the lightest as the background.
					character.setColors(min * 0x010101, max * 0x010101);
				}
			}
		}
	}

	public Rect hasTextOnVideo(RecognitionConfiguration cfg, NV21Image image, RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) throws IOException {
		List<MocrTextLine> lines = recognize(cfg, image.getLuminance(), image.uprightWidth(), image.uprightHeight(), null, cb, tl);
		// No recognized line gives null, not an empty rectangle.
		if (lines.isEmpty()) return null;
		Rect bounds = new Rect();
		// Rect.union on the empty starting rectangle takes the first line's bounds, and each
		// further line widens them.
		for (MocrTextLine line : lines) bounds.union(line.getBounds());
		return bounds;
	}

	public Boolean performMotionCorrection(RecognitionConfiguration cfg, NV21Image refImage, NV21Image inputImage, MocrTextAreasOnPhoto textAreas, boolean strictResolutionChange) {
		return performMotionCorrectionWithContext(cfg, refImage, inputImage, textAreas, strictResolutionChange, 0);
	}

	/**
	 * Moves the text areas (in input-image coordinates) by the motion between the context's
	 * reference frame (refImage until one is set) and the input; false when no motion fits.
	 */
	public synchronized Boolean performMotionCorrectionWithContext(RecognitionConfiguration cfg, NV21Image refImage, NV21Image inputImage, MocrTextAreasOnPhoto textAreas, boolean strictResolutionChange, int contextIndex) {
		checkOpen();
		// A stored reference for this index takes precedence over the refImage argument.
		NV21Image reference = motionReferences.containsKey(contextIndex) ? motionReferences.get(contextIndex) : refImage;
		lastMotionContext = contextIndex;
		lastMotionInput = inputImage;
		// Aspect ratios are compared by cross-multiplying: 640x480 against 1280x960 gives 614400
		// on both sides and passes, while 640x480 against 1280x720 gives 614400 against 921600 and
		// returns false.
		if (strictResolutionChange && reference.width * inputImage.height != reference.height * inputImage.width) return false;
		int[] motion = estimateMotion(reference, inputImage);
		if (motion[2] > MOTION_MAX_DIFFERENCE) return false;
		// The shift is measured in reference pixels and rescaled to the input: dx 16 with a
		// reference width of 640 and an input width of 1280 becomes 32.
		int dx = motion[0] * inputImage.width / reference.width;
		int dy = motion[1] * inputImage.height / reference.height;
		// The rescaled shift is passed to scaleTextAreas with unit factors, and the areas are
		// changed in place.
		textAreas.scaleTextAreas(1, 1, dx, dy);
		return true;
	}

	public synchronized void performMotionCorrectionSetCurrentFrameAsNewReference() {
		// Does nothing when no correction has run since the context was freed.
		if (lastMotionInput != null) motionReferences.put(lastMotionContext, lastMotionInput);
	}

	public synchronized void performMotionCorrectionFreeContext() {
		motionReferences.clear();
		lastMotionInput = null;
	}

	/**
	 * Returns the shift in reference pixels, with no rescaling to the input and no match
	 * threshold, and does not change any stored state.
	 */
	public Point performFastMotionEstimation(RecognitionConfiguration cfg, NV21Image refImage, NV21Image inputImage) {
		checkOpen();
		int[] motion = estimateMotion(refImage, inputImage);
		return new Point(motion[0], motion[1]);
	}

	/**
	 * Sharpness in percent: the share of sampled pixels (inside motionRect when given) whose
	 * horizontal contrast exceeds threshold, measured against the share wanted (percent).
	 */
	public int estimateFrameQuality(RecognitionConfiguration cfg, NV21Image image, int threshold, int percent, Rect motionRect) {
		checkOpen();
		// Only the Y plane is sampled, in the frame's stored orientation, so motionRect is in
		// unrotated frame pixels.
		Rect area = motionRect == null ? new Rect(0, 0, image.width, image.height) : new Rect(motionRect);
		// The right edge is cut to width - 1 so that x + 1 stays within the row; an empty overlap
		// or a non-positive percent returns 0, which also rules out division by zero.
		if (!area.intersect(0, 0, image.width - 1, image.height) || percent <= 0) return 0;
		int sharp = 0, total = 0;
		// Every second row and column is sampled, and each sample is compared with its right-hand
		// neighbour.
		for (int y = area.top; y < area.bottom; y += 2) {
			int row = y * image.width;
			for (int x = area.left; x < area.right; x += 2) {
				int difference = Math.abs((image.buffer.get(row + x) & 0xFF) - (image.buffer.get(row + x + 1) & 0xFF));
				if (difference > threshold) sharp++;
				total++;
			}
		}
		// The sum is computed in long to avoid overflow: 300 sharp samples of 1000 with percent 60
		// give 300 * 10000 / 60000 = 50, and 600 sharp samples would give 100, which is also the
		// cap.
		return (int) Math.min(100L, sharp * 100L * 100L / ((long) total * percent));
	}

	/** Out: the four corners (TL, TR, BR, BL) around all points given as x,y pairs. */
	public void nativeCalculateFieldQuadrangle(int[] in, int[] out) {
		// Slots 0-1 hold the point with the smallest x+y, 2-3 the largest x-y, 4-5 the largest x+y
		// and 6-7 the smallest x-y; for the square (0,0), (10,0), (10,10), (0,10) these are the
		// four corners in that order.
		int[] best = new int[8];
		int minSum = Integer.MAX_VALUE, maxSum = Integer.MIN_VALUE, maxDiff = Integer.MIN_VALUE, minDiff = Integer.MAX_VALUE;
		// The comparisons are strict, so the first point wins a tie; an empty input leaves every
		// corner at 0, and out must hold at least 8 ints.
		for (int i = 0; i + 1 < in.length; i += 2) {
			int x = in[i], y = in[i + 1];
			if (x + y < minSum) { minSum = x + y; best[0] = x; best[1] = y; }
			if (x - y > maxDiff) { maxDiff = x - y; best[2] = x; best[3] = y; }
			if (x + y > maxSum) { maxSum = x + y; best[4] = x; best[5] = y; }
			if (x - y < minDiff) { minDiff = x - y; best[6] = x; best[7] = y; }
		}
		System.arraycopy(best, 0, out, 0, 8);
	}

	private List<MocrTextLine> recognize(RecognitionConfiguration cfg, byte[] luminance, int width, int height, MocrImageRegion region,
										 RecognitionManager.RecognitionCallback cb, RecognitionManagerImpl.TimersListener tl) throws IOException {
		long start = SystemClock.uptimeMillis();
		// Only the state writes are under the lock; the native call further down runs outside it.
		synchronized (this) {
			checkOpen();
			lastLuminance = luminance;
			lastWidth = width;
		}
		// An explicit region always overrides the configuration's region.
		if (region == null) region = cfg.getFindTextCustomSearchRegion();
		Rect crop = region == null ? new Rect(0, 0, width, height) : region.getBounds();
		// If the crop does not overlap the image, an empty list is returned before any progress
		// callback, and smallText keeps its previous value.
		if (!crop.intersect(0, 0, width, height)) return new ArrayList<>();
		// Any progress call can throw InterruptedIOException when the callback asks to stop.
		progress(cb, 5, RecognitionManager.RecognitionWarning.NoWarning);

		byte[] part = new byte[crop.width() * crop.height()];
		for (int y = 0; y < crop.height(); y++) {
			// Row y of the crop starts at (crop.top + y) * width + crop.left in the full image.
			System.arraycopy(luminance, (crop.top + y) * width + crop.left, part, y * crop.width(), crop.width());
		}
		List<String> languages = new ArrayList<>();
		for (RecognitionLanguage language : cfg.getRecognitionLanguages()) languages.add(language.name());
		for (IRecognitionLanguage language : cfg.getUserRecognitionLanguages()) languages.add(language.getFileName());
		// Boxes come back relative to the crop and are shifted back by crop.left and crop.top when
		// they are parsed.
		String[] records = Native.recognizeWords(part, crop.width(), crop.height(), languages.toArray(new String[0]));
		// This count includes any records that the parsing below then skips.
		if (cb != null) cb.onPrebuiltWordsInfoReady(new MocrPrebuiltLayoutInfo(records.length));
		progress(cb, 80, RecognitionManager.RecognitionWarning.NoWarning);

		List<MocrTextLine> lines = new ArrayList<>();
		List<Integer> heights = new ArrayList<>();
		List<MocrCharacter> characters = null;
		String currentLine = null;
		Rect previous = null;
		for (String record : records) {
			// A limit of 6 keeps any tab in the word inside the last field; short or blank records
			// are dropped, and a non-numeric coordinate throws NumberFormatException.
			String[] fields = record.split("\t", 6);
			if (fields.length < 6 || fields[5].trim().isEmpty()) continue;
			Rect box = new Rect(Integer.parseInt(fields[1]) + crop.left, Integer.parseInt(fields[2]) + crop.top,
					Integer.parseInt(fields[3]) + crop.left, Integer.parseInt(fields[4]) + crop.top);
			// A new line starts whenever the line id differs from the previous record's, so an id
			// that comes back after another id opens a second line.
			if (!fields[0].equals(currentLine)) {
				characters = new ArrayList<>();
				lines.add(new MocrTextLine(characters));
				currentLine = fields[0];
			} else {
				// The space between two words covers the gap between their boxes.
				characters.add(new MocrCharacter(' ', new Rect(previous.right, Math.min(previous.top, box.top), Math.max(previous.right, box.left), Math.max(previous.bottom, box.bottom))));
			}
			addWord(characters, fields[5].trim(), box);
			heights.add(box.height());
			previous = box;
		}
		Collections.sort(heights);
		// The median index is size / 2, which takes the upper middle value for an even count.
		boolean small = !heights.isEmpty() && heights.get(heights.size() / 2) < SMALL_TEXT_HEIGHT;
		synchronized (this) {
			smallText = small;
		}
		progress(cb, 100, small ? RecognitionManager.RecognitionWarning.SmallTextSize : RecognitionManager.RecognitionWarning.NoWarning);
		if (tl != null) tl.onTimerResult("Recognition", (int) (SystemClock.uptimeMillis() - start));
		return lines;
	}

	/** The word's box is shared evenly among its characters. */
	private static void addWord(List<MocrCharacter> characters, String word, Rect box) {
		// Code points are counted so that a surrogate pair is one character; "abc" in a box from 0
		// to 10 gets slices 0-3, 3-6 and 6-10, because integer division pushes the remainder to
		// the right.
		int count = word.codePointCount(0, word.length());
		int index = 0;
		for (int offset = 0; offset < word.length(); index++) {
			int codePoint = word.codePointAt(offset);
			offset += Character.charCount(codePoint);
			int left = box.left + box.width() * index / count;
			int right = box.left + box.width() * (index + 1) / count;
			characters.add(new MocrCharacter(codePoint, new Rect(left, box.top, right, box.bottom)));
		}
	}

	private static MocrTextAreasOnPhoto toAreas(List<MocrTextLine> lines) {
		List<MocrTextAreaOnPhoto> areas = new ArrayList<>();
		for (MocrTextLine line : lines) areas.add(new MocrTextAreaOnPhoto(Collections.singletonList(line)));
		return new MocrTextAreasOnPhoto(areas);
	}

	private static void progress(RecognitionManager.RecognitionCallback cb, int percent, RecognitionManager.RecognitionWarning warning) throws InterruptedIOException {
		// Throwing here unwinds recognize at once, so no result or timer report follows a stop.
		if (cb != null && cb.onRecognitionProgress(percent, warning)) {
			throw new InterruptedIOException("Recognition was stopped");
		}
	}

	private static byte[] luminance(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] luminance = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// Uses the well-known 299/587/114 luma weights per thousand and ignores alpha; white
			// gives 255 * 1000 / 1000 = 255.
			luminance[i] = (byte) ((((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000);
		}
		return luminance;
	}

	/**
	 * Block matching on a coarse grid: {dx, dy, mean difference}, with the shift in reference
	 * pixels; the input is sampled at the reference's scale.
	 */
	private static int[] estimateMotion(NV21Image reference, NV21Image input) {
		// The step aims at about 80 grid columns: a width of 640 gives a step of 8 and a grid of
		// 80x60 cells.
		int step = Math.max(1, reference.width / 80);
		int gridWidth = reference.width / step, gridHeight = reference.height / step;
		int[] best = {0, 0, Integer.MAX_VALUE};
		for (int sy = -MOTION_SEARCH_STEPS; sy <= MOTION_SEARCH_STEPS; sy++) {
			for (int sx = -MOTION_SEARCH_STEPS; sx <= MOTION_SEARCH_STEPS; sx++) {
				long sum = 0;
				int count = 0;
				// The bounds keep both gy and gy + sy inside the grid, and only every second cell
				// is compared.
				for (int gy = Math.max(0, -sy); gy < gridHeight && gy + sy < gridHeight; gy += 2) {
					for (int gx = Math.max(0, -sx); gx < gridWidth && gx + sx < gridWidth; gx += 2) {
						int ref = reference.buffer.get(gy * step * reference.width + gx * step) & 0xFF;
						// The shifted grid point is scaled to the input's size, and only luminance
						// bytes are read.
						int ix = (gx + sx) * step * input.width / reference.width;
						int iy = (gy + sy) * step * input.height / reference.height;
						sum += Math.abs(ref - (input.buffer.get(iy * input.width + ix) & 0xFF));
						count++;
					}
				}
				// The strict comparison keeps the first minimum found, scanning from sy = -8 and
				// sx = -8; with no sampled cells the difference stays at Integer.MAX_VALUE, and
				// motion correction then returns false.
				if (count > 0 && sum / count < best[2]) {
					best[0] = sx * step;
					best[1] = sy * step;
					best[2] = (int) (sum / count);
				}
			}
		}
		return best;
	}

	private void checkOpen() {
		if (released) throw new IllegalStateException("Recognition context is closed");
	}
}
