package com.mitavik.mobile.ocr4.layout;

import android.graphics.Point;

/**
 * The translation of a piece of text found on a photo, with the quadrangle it replaces.
 */
public final class MocrTranslationSegment {
	private final Point[] quadrangle;
	private final String translation;
	private final int textColor;
	private final int backgroundColor;

	public MocrTranslationSegment(Point[] quadrangle, String translation, int textColor, int backgroundColor) {
		this.quadrangle = quadrangle;
		this.translation = translation;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
	}

	public Point getQuadrangleVertex(int index) {
		return quadrangle[index];
	}

	public String getTranslation() {
		return translation;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}
}
