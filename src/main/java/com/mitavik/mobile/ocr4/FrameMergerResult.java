package com.mitavik.mobile.ocr4;

/**
 * How far the text merged over several video frames can be trusted.
 */
public interface FrameMergerResult {
	enum MergeConfidenceStatus {
		MCS_NotReady,
		MCS_Tentative,
		MCS_Available,
		MCS_Stable
	}
}
