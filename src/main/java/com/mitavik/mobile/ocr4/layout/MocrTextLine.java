package com.mitavik.mobile.ocr4.layout;

import android.graphics.Rect;

import java.util.List;

/**
 * One line of text; words are separated by space characters whose box covers the gap.
 */
public final class MocrTextLine {
	private final List<MocrCharacter> characters;

	public MocrTextLine(List<MocrCharacter> characters) {
		this.characters = characters;
	}

	public List<MocrCharacter> getCharacters() {
		return characters;
	}

	public String getText() {
		StringBuilder text = new StringBuilder();
		for (MocrCharacter character : characters) text.appendCodePoint(character.getUnicode());
		return text.toString();
	}

	/** The union of the character boxes. */
	public Rect getBounds() {
		Rect bounds = new Rect();
		for (MocrCharacter character : characters) bounds.union(character.getRect());
		return bounds;
	}
}
