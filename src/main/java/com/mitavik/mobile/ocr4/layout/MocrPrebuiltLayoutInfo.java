package com.mitavik.mobile.ocr4.layout;

/**
 * Early information about a recognition: how many words the core has located before reading them.
 */
public final class MocrPrebuiltLayoutInfo {
	public final int wordCount;

	public MocrPrebuiltLayoutInfo(int wordCount) {
		this.wordCount = wordCount;
	}
}
