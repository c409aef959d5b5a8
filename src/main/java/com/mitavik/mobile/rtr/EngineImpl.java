/*
 * Implements Engine directly on the ocr4 classes, creating a new recognition manager or frame
 * merger on every call.
 */
package com.mitavik.mobile.rtr;

import com.mitavik.mobile.ocr4.FullTextFrameMerger;
import com.mitavik.mobile.ocr4.RecognitionConfiguration;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.RecognitionManagerImpl;

import java.io.IOException;

/**
 * The engine over the ocr4 recognition core.
 */
public final class EngineImpl implements Engine {

	/** The engine the services work with. */
	public Engine instance() {
		return this;
	}

	@Override
	public RecognitionManager getRecognitionManager(RecognitionConfiguration configuration) throws LicenseException {
		return new RecognitionManagerImpl(configuration);
	}

	@Override
	public FullTextFrameMerger getFullTextFrameMerger(Object reserved1, Object reserved2, Object reserved3, Object reserved4,
			Object reserved5, String translationDictionary, FullTextFrameMerger.DataCaptureDocumentType documentType,
			Object reserved6) throws IOException {
		// Only the dictionary name reaches the merger; the reserved arguments and the document
		// type are not read here, and this override declares no LicenseException.
		return new FullTextFrameMerger(translationDictionary);
	}
}
