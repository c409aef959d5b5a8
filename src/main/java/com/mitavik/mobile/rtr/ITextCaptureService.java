package com.mitavik.mobile.rtr;

import android.graphics.Point;

/**
 * Finds the text lines on camera frames and, with a translation dictionary, translates them.
 */
public interface ITextCaptureService extends IRecognitionService {

	interface Callback extends IRecognitionService.Callback {
		void onFrameProcessed(TextLine[] lines, ResultStabilityStatus status, Warning warning);
	}

	interface ExtendedSettings extends IRecognitionService.ExtendedSettings {
		boolean isRecognitionEnabled();

		void setRecognitionEnabled(boolean isEnabled);

		boolean isCJKVerticalTextEnabled();

		void setCJKVerticalTextEnabled(boolean isEnabled);

		boolean isFrameMergingEnabled();

		void setFrameMergingEnabled(boolean isEnabled);
	}

	/** A line's text (or translation) and its quadrangle on the upright frame. */
	final class TextLine {
		public final String text;
		public final Point[] quadrangle;
		public final CharInfo[] charInfo;

		public TextLine(String text, Point[] quadrangle, CharInfo[] charInfo) {
			this.text = text;
			this.quadrangle = quadrangle;
			this.charInfo = charInfo;
		}
	}

	/** Colours of one character; its quadrangle when known. */
	final class CharInfo {
		public final int textColor;
		public final int backgroundColor;
		public final Point[] quadrangle;

		public CharInfo(int textColor, int backgroundColor, Point[] quadrangle) {
			this.textColor = textColor;
			this.backgroundColor = backgroundColor;
			this.quadrangle = quadrangle;
		}
	}

	void setRecognitionLanguage(Language... languages);

	/** The dictionary the lines are translated with; null for no translation. */
	void setTranslationDictionary(String dictionary);

	@Override
	ExtendedSettings getExtendedSettings();
}
