/*
 * Keeps only the most recent frame's text areas and counts how many frames in a row produced
 * exactly the same text, taken as the areas' texts each followed by a newline.
 * getResultAsAreasOnPhoto maps that count to a status: no text is NotReady, one frame Tentative,
 * two Available, three or more Stable. With a dictionary name, each added frame's lines are
 * translated and attached as segments on their areas; after close, addFrame throws.
 */
package com.mitavik.mobile.ocr4;

import android.graphics.Point;
import android.graphics.Rect;

import com.mitavik.mobile.ocr4.layout.MocrCharacter;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrTextAreaOnPhoto;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;
import com.mitavik.mobile.ocr4.layout.MocrTranslationSegment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Merges the text found on consecutive video frames: the result is the latest frame's text, and it
 * grows more stable with each frame in a row that read the same text. With a translation
 * dictionary every line of the result carries its translation.
 */
public final class FullTextFrameMerger {

	public enum DataCaptureDocumentType {
		None
	}

	/**
	 * Identical frames in a row needed for the Stable status.
	 */
	private static final int STABLE_FRAMES = 3;
	private static final int DEFAULT_TEXT_COLOR = 0x000000;
	private static final int DEFAULT_BACKGROUND_COLOR = 0xFFFFFF;

	private final String translationDictionary;
	private final RecognitionContextHolderImpl translator = new RecognitionContextHolderImpl();

	private MocrTextAreasOnPhoto latest;
	private String latestText;
	private int repeats;
	private boolean closed;

	public FullTextFrameMerger(String translationDictionary) {
		this.translationDictionary = translationDictionary;
	}

	public synchronized void addFrame(MocrLayout layout, int frameIndex) {
		List<MocrTextAreaOnPhoto> areas = new ArrayList<>();
		// Wraps each recognized line in an area of its own and merges it through the area-based
		// overload.
		for (MocrTextLine line : layout.getTextLines()) areas.add(new MocrTextAreaOnPhoto(Collections.singletonList(line)));
		addFrame(new MocrTextAreasOnPhoto(areas), frameIndex);
	}

	public synchronized void addFrame(MocrTextAreasOnPhoto areas, int frameIndex) {
		if (closed) throw new IllegalStateException("Frame merger is closed");
		StringBuilder text = new StringBuilder();
		for (MocrTextAreaOnPhoto area : areas.getTextAreas()) text.append(area.getText()).append('\n');
		String frameText = text.toString();
		// Example: texts A, A, B, B, B give repeats 1, 2, 1, 2, 3; a differing frame restarts the
		// run at 1.
		repeats = frameText.equals(latestText) ? repeats + 1 : 1;
		latestText = frameText;
		latest = areas;
		// Translates the areas just stored as latest, so a later result already carries the
		// segments.
		if (translationDictionary != null) translate(areas);
	}

	/** One segment per line; colours are the line's first character's, when detected. */
	private void translate(MocrTextAreasOnPhoto areas) {
		for (MocrTextAreaOnPhoto area : areas.getTextAreas()) {
			for (MocrTextLine line : area.getTextLines()) {
				String translation;
				try {
					translation = translator.getContext().translateText(line.getText(), translationDictionary, null);
				} catch (IOException e) {
					// Read errors become unchecked and escape addFrame to its caller.
					throw new IllegalStateException("Translation dictionary cannot be read: " + translationDictionary, e);
				}
				Rect bounds = line.getBounds();
				// The quadrangle is the line's axis-aligned bounds, corners clockwise from
				// top-left.
				Point[] quadrangle = {new Point(bounds.left, bounds.top), new Point(bounds.right, bounds.top),
						new Point(bounds.right, bounds.bottom), new Point(bounds.left, bounds.bottom)};
				int textColor = DEFAULT_TEXT_COLOR, backgroundColor = DEFAULT_BACKGROUND_COLOR;
				MocrCharacter first = line.getCharacters().isEmpty() ? null : line.getCharacters().get(0);
				// Colours are taken only when at least one is non-zero; both zero counts as not
				// detected and keeps the black-on-white defaults.
				if (first != null && (first.getColor() | first.getBgColor()) != 0) {
					textColor = first.getColor();
					backgroundColor = first.getBgColor();
				}
				area.addTranslationSegment(new MocrTranslationSegment(quadrangle, translation, textColor, backgroundColor));
			}
		}
	}

	public synchronized FullTextFrameMergerResult getResultAsAreasOnPhoto() {
		FrameMergerResult.MergeConfidenceStatus status;
		// An empty frame is NotReady even when it repeats.
		if (latest == null || latest.getTextAreas().isEmpty()) {
			status = FrameMergerResult.MergeConfidenceStatus.MCS_NotReady;
		} else if (repeats >= STABLE_FRAMES) {
			status = FrameMergerResult.MergeConfidenceStatus.MCS_Stable;
		} else if (repeats > 1) {
			status = FrameMergerResult.MergeConfidenceStatus.MCS_Available;
		} else {
			status = FrameMergerResult.MergeConfidenceStatus.MCS_Tentative;
		}
		return new FullTextFrameMergerResult(latest, status);
	}

	public synchronized void close() {
		closed = true;
		latest = null;
		latestText = null;
		translator.close();
	}
}
