package com.mitavik.mobile.ocr4.layout;

import android.graphics.Rect;

/**
 * One recognized character with its box on the image. Colours are packed as BGR (0xBBGGRR) and
 * stay 0 until colour detection has run.
 */
public final class MocrCharacter {
	private final int unicode;
	private final Rect rect;
	private int color;
	private int bgColor;

	public MocrCharacter(int unicode, Rect rect) {
		this.unicode = unicode;
		this.rect = rect;
	}

	public int getUnicode() {
		return unicode;
	}

	public Rect getRect() {
		return rect;
	}

	public int getColor() {
		return color;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setColors(int color, int bgColor) {
		this.color = color;
		this.bgColor = bgColor;
	}
}
