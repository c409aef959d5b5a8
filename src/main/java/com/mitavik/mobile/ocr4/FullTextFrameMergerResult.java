package com.mitavik.mobile.ocr4;

import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;

/**
 * The text merged over the frames so far and how stable it is.
 */
public final class FullTextFrameMergerResult implements FrameMergerResult {
	private final MocrTextAreasOnPhoto areasOnPhoto;
	private final MergeConfidenceStatus status;

	FullTextFrameMergerResult(MocrTextAreasOnPhoto areasOnPhoto, MergeConfidenceStatus status) {
		this.areasOnPhoto = areasOnPhoto;
		this.status = status;
	}

	public MocrTextAreasOnPhoto getAreasOnPhoto() {
		return areasOnPhoto;
	}

	public MergeConfidenceStatus getStatus() {
		return status;
	}
}
