package com.mitavik.mobile.ocr4.layout;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Part of an image given as a set of rectangles.
 */
public final class MocrImageRegion {
	private final ArrayList<Rect> rects;

	public MocrImageRegion(ArrayList<Rect> rects) {
		this.rects = rects;
	}

	public ArrayList<Rect> getRects() {
		return rects;
	}

	/** The smallest rectangle holding the whole region. */
	public Rect getBounds() {
		Rect bounds = new Rect();
		for (Rect rect : rects) bounds.union(rect);
		return bounds;
	}
}
