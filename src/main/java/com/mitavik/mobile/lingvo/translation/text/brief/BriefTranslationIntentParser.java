/*
 * Contract for turning an incoming Intent into brief-translation parameters and for extracting the
 * text to translate; neither result may be null.
 */
package com.mitavik.mobile.lingvo.translation.text.brief;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface BriefTranslationIntentParser {
    @NonNull
    BriefTranslationParameters parseIntent(Intent intent);

    @NonNull
    String extractTextFromIntent(Intent intent);
}
