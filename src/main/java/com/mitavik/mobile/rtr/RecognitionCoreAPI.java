/*
 * Static helper that converts service-level Language values into the core's RecognitionLanguage
 * values.
 */
package com.mitavik.mobile.rtr;

import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.HashSet;

/**
 * Translates the service's settings into the recognition core's terms.
 */
final class RecognitionCoreAPI {

	private RecognitionCoreAPI() {
	}

	static HashSet<RecognitionLanguage> createSetOfRecognitionLanguages(Language[] languages) {
		HashSet<RecognitionLanguage> result = new HashSet<>();
		for (Language language : languages) {
			// Matches by constant name; duplicates collapse in the set, and a name the core lacks
			// makes valueOf throw IllegalArgumentException.
			result.add(RecognitionLanguage.valueOf(language.name()));
		}
		return result;
	}
}
