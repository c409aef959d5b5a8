/*
 * Wraps text in a SpannableString that carries a single style covering the whole string.
 */
package com.mitavik.mobile.lingvo.tools.text;

import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.mitavik.mobile.lingvo.application.LingvoApplication;

public final class TextUtils {
    public static CharSequence colorText(CharSequence text, int colorId) {
        // colorId is a color resource id, resolved through the application context. It is not an
        // ARGB value.
        return applySpan(text, new ForegroundColorSpan(LingvoApplication.getContext().getResources().getColor(colorId)));
    }

    public static CharSequence strikethroughText(CharSequence text) {
        return applySpan(text, new StrikethroughSpan());
    }

    public static CharSequence applySpan(CharSequence text, CharacterStyle span) {
        SpannableString result = new SpannableString(text);
        // Spans from index 0 to the full length with flags 0, so for empty text the span covers
        // nothing.
        result.setSpan(span, 0, result.length(), 0);
        return result;
    }

}
