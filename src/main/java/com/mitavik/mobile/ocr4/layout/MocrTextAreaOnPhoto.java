/*
 * Keeps one text area's lines, a quadrangle derived from them, and translation segments attached
 * later. The constructor sets the quadrangle to the axis-aligned box around all character boxes.
 * transform, reached through MocrTextAreasOnPhoto.scaleTextAreas, then moves the quadrangle points
 * and the character rects by the same mapping, so both stay in one coordinate system.
 */
package com.mitavik.mobile.ocr4.layout;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A text area found on a photo or video frame: its quadrangle (top-left, top-right, bottom-right,
 * bottom-left) and its lines.
 */
public final class MocrTextAreaOnPhoto {
	private final Point[] quadrangle;
	private final List<MocrTextLine> textLines;
	private final List<MocrTranslationSegment> translationSegments = new ArrayList<>();

	public MocrTextAreaOnPhoto(List<MocrTextLine> textLines) {
		this.textLines = textLines;
		Rect bounds = new Rect();
		// Rect.union skips empty rects and copies the first non-empty one whole, so starting from
		// an empty Rect works; with no lines every vertex is (0, 0).
		for (MocrTextLine line : textLines) bounds.union(line.getBounds());
		quadrangle = new Point[]{new Point(bounds.left, bounds.top), new Point(bounds.right, bounds.top),
				new Point(bounds.right, bounds.bottom), new Point(bounds.left, bounds.bottom)};
	}

	public List<MocrTextLine> getTextLines() {
		return textLines;
	}

	public Point getQuadrangleVertex(int index) {
		return quadrangle[index];
	}

	public List<MocrTranslationSegment> getTranslationSegments() {
		// A read-only view: segments added later show through it.
		return Collections.unmodifiableList(translationSegments);
	}

	public void addTranslationSegment(MocrTranslationSegment segment) {
		translationSegments.add(segment);
	}

	public String getText() {
		StringBuilder text = new StringBuilder();
		for (MocrTextLine line : textLines) {
			if (text.length() > 0) text.append('\n');
			text.append(line.getText());
		}
		return text.toString();
	}

	/** Maps every point and character box to x * multiplier / divisor + dx (same for y). */
	void transform(int multiplier, int divisor, int dx, int dy) {
		// Multiplying before dividing keeps precision, and integer division truncates, e.g. x =
		// 101, multiplier 2, divisor 3 gives 202 / 3 = 67; translation segments are left unmoved.
		for (Point point : quadrangle) point.set(point.x * multiplier / divisor + dx, point.y * multiplier / divisor + dy);
		for (MocrTextLine line : textLines) {
			for (MocrCharacter character : line.getCharacters()) {
				Rect r = character.getRect();
				r.set(r.left * multiplier / divisor + dx, r.top * multiplier / divisor + dy,
						r.right * multiplier / divisor + dx, r.bottom * multiplier / divisor + dy);
			}
		}
	}
}
