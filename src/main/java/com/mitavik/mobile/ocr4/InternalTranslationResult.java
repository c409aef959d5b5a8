package com.mitavik.mobile.ocr4;

/**
 * Filled by a translation through the core's dictionary: the dictionary that answered.
 */
public final class InternalTranslationResult {
	public String dictionaryName;
}
