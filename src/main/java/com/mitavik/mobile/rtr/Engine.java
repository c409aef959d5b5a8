package com.mitavik.mobile.rtr;

import com.mitavik.mobile.ocr4.FullTextFrameMerger;
import com.mitavik.mobile.ocr4.RecognitionConfiguration;
import com.mitavik.mobile.ocr4.RecognitionManager;

import java.io.IOException;

/**
 * The RTR SDK engine contract; a recognition refused by the licence is reported as
 * LicenseException.
 */
public interface Engine {
	class LicenseException extends Exception {
		public LicenseException(String message) {
			super(message);
		}
	}

	RecognitionManager getRecognitionManager(RecognitionConfiguration configuration) throws LicenseException;

	/** Merges the text of consecutive frames; with a dictionary name its areas carry translations. */
	FullTextFrameMerger getFullTextFrameMerger(Object reserved1, Object reserved2, Object reserved3, Object reserved4,
			Object reserved5, String translationDictionary, FullTextFrameMerger.DataCaptureDocumentType documentType,
			Object reserved6) throws LicenseException, IOException;
}
