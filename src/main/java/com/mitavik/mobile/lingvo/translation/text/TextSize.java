/*
 * Three word-list font sizes. Each is tied to a preference value string and a pixel size, both
 * resolved from resources when the enum is first loaded, so the application context must exist by
 * then. getFromString maps a stored preference value back to its constant.
 */
package com.mitavik.mobile.lingvo.translation.text;

import androidx.annotation.DimenRes;
import androidx.annotation.StringRes;

import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.market.R;

/**
 * Размер шрифта в списке слов
 */

public enum TextSize {

	SMALL(R.string.preferenceValueTranslationListSmallTextSize, R.dimen.wordListFontSizeSmall),
	MEDIUM(R.string.preferenceValueTranslationListMediumTextSize, R.dimen.wordListFontSizeMedium),
	LARGE(R.string.preferenceValueTranslationListLargeTextSize, R.dimen.wordListFontSizeLarge);

	/**
	 * Ключ размера шрифта в настройках
	 */
	public final String key;
	/**
	 * Размер шрифта в пикселях
	 */
	public final float sizeInPixels;

	TextSize(@StringRes int keyId, @DimenRes int sizeDimenId) {
		key = LingvoApplication.getContext().getString(keyId);
		sizeInPixels = LingvoApplication.getContext().getResources().getDimension(sizeDimenId);
	}

	public static TextSize getFromString(String key) {
		for (TextSize fontSize : TextSize.values()) {
			if (fontSize.key.equals(key)) {
				return fontSize;
			}
		}
		// No match, including a null key, throws IllegalArgumentException.
		throw new IllegalArgumentException("Incorrect text size key " + key);
	}
}
