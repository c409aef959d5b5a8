/*
 * Normalizes a text into space-separated upper-case tokens. Any token containing an apostrophe is
 * also followed by its apostrophe-separated pieces. Upper-casing uses a locale that is cached in
 * shared public fields by getLocale, so results depend on the language of the previous call.
 */
package com.mitavik.mobile.lingvo.translation;

import androidx.annotation.NonNull;

import com.mitavik.mobile.lingvo.languages.model.Language;

import java.util.Locale;

public final class TranslatedTextFormatter {
    public Language lastUsedLanguage;
    public Locale lastUsedLocale;
    public static TranslatedTextFormatter instance;

    public static synchronized TranslatedTextFormatter getInstance() {
        if (instance == null) {
            instance = new TranslatedTextFormatter();
        }
        return instance;
    }

    @NonNull
    public String format(@NonNull String input, Language language) {
        // Example with an English locale: "l'eau  x" trims and upper-cases to "L'EAU  X" and
        // splits into "L'EAU" and "X". The loop then emits "L'EAU L EAU X".
        String[] tokens = input.trim().toUpperCase(getLocale(language)).split("\\s+");
        StringBuilder sb = new StringBuilder();
        for (String token : tokens) {
            sb.append(token);
            sb.append(' ');
            if (token.contains("'")) {
                for (String subtoken : token.split("'")) {
                    sb.append(subtoken);
                    sb.append(' ');
                }
            }
        }
        return sb.toString().trim();
    }

    public final Locale getLocale(final Language language) {
        // The cache holds only the last language and compares by reference, so alternating between
        // two languages builds a new Locale on every call.
        if (language != lastUsedLanguage) {
            lastUsedLanguage = language;
            lastUsedLocale = (language == Language.ANY)
                    ? Locale.getDefault()
                    : new Locale(language.isoCode);
        }
        return lastUsedLocale;
    }
}
