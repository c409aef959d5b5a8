package com.mitavik.mobile.ocr4.layout;

/**
 * Result type of business-card recognition, which this recognition core does not offer
 * (RecognitionContext refuses the call).
 */
public final class MocrBusinessCard {
	private MocrBusinessCard() {
	}
}
