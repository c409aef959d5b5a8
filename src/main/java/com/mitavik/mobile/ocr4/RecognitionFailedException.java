package com.mitavik.mobile.ocr4;

/**
 * The recognition core failed or was stopped before it produced a result.
 */
public class RecognitionFailedException extends Exception {
	public RecognitionFailedException(String message) {
		super(message);
	}
}
