package com.mitavik.mobile.ocr4;

/**
 * The image given to the recognition core could not be read.
 */
public class ImageLoadingFailedException extends Exception {
	public ImageLoadingFailedException(String message) {
		super(message);
	}
}
