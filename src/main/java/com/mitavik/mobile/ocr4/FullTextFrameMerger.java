package com.mitavik.mobile.ocr4;

import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrTextAreaOnPhoto;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;
import com.mitavik.mobile.ocr4.layout.MocrTextLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Merges the text found on consecutive video frames: the result is the latest frame's text, and it
 * becomes stable once the same text was read on STABLE_FRAMES frames in a row.
 */
public final class FullTextFrameMerger {

	public enum DataCaptureDocumentType {
		None
	}

	private static final int STABLE_FRAMES = 3;

	private MocrTextAreasOnPhoto latest;
	private String latestText;
	private int repeats;
	private boolean closed;

	public synchronized void addFrame(MocrLayout layout, int frameIndex) {
		List<MocrTextAreaOnPhoto> areas = new ArrayList<>();
		for (MocrTextLine line : layout.getTextLines()) areas.add(new MocrTextAreaOnPhoto(Collections.singletonList(line)));
		addFrame(new MocrTextAreasOnPhoto(areas), frameIndex);
	}

	public synchronized void addFrame(MocrTextAreasOnPhoto areas, int frameIndex) {
		if (closed) throw new IllegalStateException("Frame merger is closed");
		StringBuilder text = new StringBuilder();
		for (MocrTextAreaOnPhoto area : areas.getTextAreas()) text.append(area.getText()).append('\n');
		String frameText = text.toString();
		repeats = frameText.equals(latestText) ? repeats + 1 : 1;
		latestText = frameText;
		latest = areas;
	}

	public synchronized FullTextFrameMergerResult getResultAsAreasOnPhoto() {
		FrameMergerResult.MergeConfidenceStatus status;
		if (latest == null || latest.getTextAreas().isEmpty()) {
			status = FrameMergerResult.MergeConfidenceStatus.MCS_NotReady;
		} else if (repeats >= STABLE_FRAMES) {
			status = FrameMergerResult.MergeConfidenceStatus.MCS_Stable;
		} else {
			status = FrameMergerResult.MergeConfidenceStatus.MCS_Tentative;
		}
		return new FullTextFrameMergerResult(latest, status);
	}

	public synchronized void close() {
		closed = true;
		latest = null;
		latestText = null;
	}
}
