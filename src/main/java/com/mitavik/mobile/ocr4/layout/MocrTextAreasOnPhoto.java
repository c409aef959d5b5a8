/*
 * Wraps the text areas of one frame and scales them all in place. Equality is defined by each
 * area's text and four quadrangle vertices, in list order; translation segments play no part in
 * either equals or hashCode.
 */
package com.mitavik.mobile.ocr4.layout;

import java.util.List;

/**
 * All text areas found on one photo or frame.
 */
public final class MocrTextAreasOnPhoto {
	private final List<MocrTextAreaOnPhoto> textAreas;

	public MocrTextAreasOnPhoto(List<MocrTextAreaOnPhoto> textAreas) {
		this.textAreas = textAreas;
	}

	public List<MocrTextAreaOnPhoto> getTextAreas() {
		return textAreas;
	}

	/** Scales all coordinates by multiplier / divisor, then shifts them by (dx, dy). */
	public void scaleTextAreas(int multiplier, int divisor, int dx, int dy) {
		// This changes the areas' points and so the hash; rescale only while no hash-based
		// collection holds this object.
		for (MocrTextAreaOnPhoto area : textAreas) area.transform(multiplier, divisor, dx, dy);
	}

	@Override
	public int hashCode() {
		int hash = 1;
		for (MocrTextAreaOnPhoto area : textAreas) {
			// Mixes in exactly the fields equals compares, so equal objects get equal hashes.
			hash = hash * 31 + area.getText().hashCode();
			for (int i = 0; i < 4; i++) hash = hash * 31 + area.getQuadrangleVertex(i).hashCode();
		}
		return hash;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof MocrTextAreasOnPhoto)) return false;
		List<MocrTextAreaOnPhoto> others = ((MocrTextAreasOnPhoto) other).textAreas;
		if (others.size() != textAreas.size()) return false;
		for (int a = 0; a < textAreas.size(); a++) {
			MocrTextAreaOnPhoto mine = textAreas.get(a);
			MocrTextAreaOnPhoto theirs = others.get(a);
			if (!mine.getText().equals(theirs.getText())) return false;
			for (int i = 0; i < 4; i++) {
				if (!mine.getQuadrangleVertex(i).equals(theirs.getQuadrangleVertex(i))) return false;
			}
		}
		return true;
	}
}
