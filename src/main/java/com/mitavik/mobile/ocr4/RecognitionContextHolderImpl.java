package com.mitavik.mobile.ocr4;

/**
 * Owns the recognition context of one manager: opened on first use, released by close().
 */
public class RecognitionContextHolderImpl {

	private RecognitionContext context;

	public synchronized RecognitionContext getContext() {
		if (context == null) {
			context = new RecognitionContext();
		}
		return context;
	}

	public synchronized void close() {
		if (context != null) {
			context.release();
			context = null;
		}
	}
}
