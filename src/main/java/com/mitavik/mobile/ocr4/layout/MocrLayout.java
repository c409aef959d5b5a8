package com.mitavik.mobile.ocr4.layout;

import java.util.List;

/**
 * Result of text recognition: the lines in reading order.
 */
public final class MocrLayout {
	private final List<MocrTextLine> textLines;

	public MocrLayout(List<MocrTextLine> textLines) {
		this.textLines = textLines;
	}

	public List<MocrTextLine> getTextLines() {
		return textLines;
	}
}
