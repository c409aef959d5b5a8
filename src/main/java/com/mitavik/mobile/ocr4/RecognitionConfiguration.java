/*
 * Mutable settings holder read by RecognitionContext on each recognition call. The collection
 * setters copy their argument into a new HashSet or ArrayList, so later changes to the caller's
 * collection do not reach the configuration, while the getters hand out the internal collections
 * themselves. RecognitionContext reads the built-in language names, the user languages' file names
 * and the custom search region.
 */
package com.mitavik.mobile.ocr4;

import com.mitavik.mobile.ocr4.layout.MocrImageRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings of one recognition manager: languages, where to look for text and how.
 */
public final class RecognitionConfiguration {

	/**
	 * FMA_All is the only mode and also the field's default.
	 */
	public enum FindMultipleAreasMode {
		FMA_All
	}

	/**
	 * RecognitionContext passes these as enum names to the native core in HashSet iteration order,
	 * which is not the order in which they were added.
	 */
	private Set<RecognitionLanguage> recognitionLanguages = new HashSet<>();
	private String userPatternsFile;
	private Collection<IRecognitionLanguage> userRecognitionLanguages = new ArrayList<>();
	private int imageResolution;
	private int barcodeTypes;
	private FindMultipleAreasMode findMultipleAreasMode = FindMultipleAreasMode.FMA_All;
	private boolean prohibitVerticalText;
	private int verticalEuropeanRotation;
	private int findTextExtendedOptions;
	private MocrImageRegion findTextCustomSearchRegion;

	/**
	 * A null set throws NullPointerException from the HashSet copy constructor, leaving the
	 * previous languages in place.
	 */
	public void setRecognitionLanguages(Set<RecognitionLanguage> languages) {
		recognitionLanguages = new HashSet<>(languages);
	}

	public Set<RecognitionLanguage> getRecognitionLanguages() {
		return recognitionLanguages;
	}

	/**
	 * Both values are replaced together; a null collection throws from the ArrayList copy before
	 * userRecognitionLanguages changes, although userPatternsFile has already been set.
	 */
	public void setUserRecognitionLanguages(String patternsFile, Collection<IRecognitionLanguage> languages) {
		userPatternsFile = patternsFile;
		userRecognitionLanguages = new ArrayList<>(languages);
	}

	public String getUserPatternsFile() {
		return userPatternsFile;
	}

	/**
	 * RecognitionContext appends each language's getFileName() after the built-in language names,
	 * so user languages always come last in the list given to the core.
	 */
	public Collection<IRecognitionLanguage> getUserRecognitionLanguages() {
		return userRecognitionLanguages;
	}

	public void setImageResolution(int imageResolution) {
		this.imageResolution = imageResolution;
	}

	public void setBarcodeTypes(int barcodeTypes) {
		this.barcodeTypes = barcodeTypes;
	}

	public void setFindMultipleAreasMode(FindMultipleAreasMode mode) {
		findMultipleAreasMode = mode;
	}

	public void setProhibitVerticalText(boolean prohibitVerticalText) {
		this.prohibitVerticalText = prohibitVerticalText;
	}

	public void setVerticalEuropeanRotation(int rotation) {
		verticalEuropeanRotation = rotation;
	}

	public void setFindTextExtendedOptions(int options) {
		findTextExtendedOptions = options;
	}

	/**
	 * RecognitionContext uses this region only when a call passes no region of its own; null means
	 * the whole image is searched.
	 */
	public void setFindTextCustomSearchRegion(MocrImageRegion region) {
		findTextCustomSearchRegion = region;
	}

	public MocrImageRegion getFindTextCustomSearchRegion() {
		return findTextCustomSearchRegion;
	}
}
