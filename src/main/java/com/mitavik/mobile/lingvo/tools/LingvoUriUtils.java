/*
 * Converts between Android Uri objects and the app's translation and sound requests. Encoders
 * build URIs with scheme "lingvo", an authority naming the kind ("article" or "sound") and the
 * data in two path segments, with the dictionary name in the fragment for articles. Decoders check
 * only the authority, case-insensitively, and not the scheme. They require exactly two path
 * segments and log a warning and return null on any mismatch. Reference and article URIs both
 * yield a TranslationRequest but parse the direction differently: references through
 * CLanguagePair.ValueFromShortName, articles by splitting at "-" into two language codes.
 */
package com.mitavik.mobile.lingvo.tools;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;
import com.mitavik.mobile.lingvo.languages.model.Language;
import com.mitavik.mobile.lingvo.languages.model.TranslationDirection;
import com.mitavik.mobile.lingvo.log.Logger;
import com.mitavik.mobile.lingvo.translation.TranslationRequest;
import com.mitavik.mobile.lingvo.translation.sound.SoundRequest;

import java.util.List;

/**
 * Helper class for manipulating lingvo-specific URIs
 */
public final class LingvoUriUtils {
    private static final String URI_AUTHORITY_REFERENCE = "reference";
    private static final String URI_AUTHORITY_ARTICLE = "article";
    private static final String URI_AUTHORITY_SOUND = "sound";

    @Nullable
    public static TranslationRequest decodeReferenceUri(Uri referenceUri) {
        // Any URI whose authority is not "reference" is refused here, whatever its scheme.
        if (!uriIsReference(referenceUri)) {
            Logger.w("LingvoUriUtils", "Not lingvo reference URI: " + referenceUri);
            return null;
        }

        List<String> referenceSegments = referenceUri.getPathSegments();
        // Exactly the direction segment and the text segment are expected; extra or missing
        // segments are rejected rather than guessed at.
        if (referenceSegments.size() != 2) {
            Logger.w("LingvoUriUtils", "Invalid reference URI format: " + referenceUri);
            return null;
        }

        String encodedTranslationDirection = referenceSegments.get(0);
        CLanguagePair decodedTranslationDirection = new CLanguagePair();
        // ValueFromShortName fills the pair and returns false when the short name is not
        // recognised, which ends decoding with null.
        if (!decodedTranslationDirection.ValueFromShortName(encodedTranslationDirection)) {
            Logger.w("LingvoUriUtils", "Invalid language direction: " + encodedTranslationDirection);
            return null;
        }
        String text = referenceSegments.get(1);
        // Uri.getFragment returns null when the URI has no fragment, so the request may carry a
        // null dictionary name.
        String dictionaryName = referenceUri.getFragment();
        return new TranslationRequest(new TranslationDirection(decodedTranslationDirection), text, dictionaryName);
    }

    @Nullable
    public static SoundRequest decodeSoundUri(Uri soundUri) {
        if (!uriIsSound(soundUri)) {
            Logger.w("LingvoUriUtils", "Not lingvo sound URI: " + soundUri);
            return null;
        }

        List<String> soundSegments = soundUri.getPathSegments();
        if (soundSegments.size() != 2) {
            Logger.w("LingvoUriUtils", "Invalid sound URI format: " + soundUri);
            return null;
        }

        String dictionaryName = soundSegments.get(0);
        String soundPath = soundSegments.get(1);

        return new SoundRequest(dictionaryName, soundPath);
    }

    @Nullable
    public static TranslationRequest decodeTranslationUri(Uri translationUri) {
        if (!uriRelatedToAuthority(translationUri, URI_AUTHORITY_ARTICLE)) {
            Logger.w("LingvoUriUtils", "Not lingvo article URI: " + translationUri);
            return null;
        }

        List<String> translationSegments = translationUri.getPathSegments();
        if (translationSegments.size() != 2) {
            Logger.w("LingvoUriUtils", "Invalid article URI format: " + translationUri);
            return null;
        }

        // Any IllegalArgumentException raised while building the direction, such as a segment with
        // no "-", becomes a logged warning and a null result.
        try {
            String decodedTranslationDirection = translationSegments.get(0);
            TranslationDirection translationDirection = decodeTranslationDirection(decodedTranslationDirection);
            String text = translationSegments.get(1);
            String dictionaryName = translationUri.getFragment();
            return new TranslationRequest(translationDirection, text, dictionaryName);
        } catch (IllegalArgumentException e) {
            Logger.w("LingvoUriUtils", "Invalid article URI format: " + translationUri, e);
            return null;
        }
    }

    /**
     * path() keeps any "/" in dictionaryName, so decodeSoundUri accepts the result only when the
     * name has no "/"; otherwise the URI has more than two segments.
     */
    public static Uri encodeSoundUri(String dictionaryName, String soundName) {
        return new Uri.Builder()
                .scheme("lingvo")
                .authority(URI_AUTHORITY_SOUND)
                .path(dictionaryName)
                .appendPath(soundName)
                .build();
    }

    /**
     * The direction text is written so that decodeTranslationDirection can split it back, and the
     * fragment carries the dictionary name, which may be null.
     */
    public static Uri encodeTranslationUri(TranslationRequest request) {
        return new Uri.Builder()
                .scheme("lingvo")
                .authority(URI_AUTHORITY_ARTICLE)
                .path(encodeTranslationDirection(request.direction))
                .appendPath(request.text)
                .fragment(request.dictionaryName)
                .build();
    }

    public static boolean uriIsReference(Uri referenceUri) {
        return uriRelatedToAuthority(referenceUri, URI_AUTHORITY_REFERENCE);
    }

    public static boolean uriIsSound(Uri soundUri) {
        return uriRelatedToAuthority(soundUri, URI_AUTHORITY_SOUND);
    }

    /**
     * Splits at the first "-" only. For example, "a-b-c" gives the source "a" and the target
     * "b-c". A string without "-" throws IllegalArgumentException.
     */
    public static TranslationDirection decodeTranslationDirection(String languageDirectionString) {
        int languageSeparatorPosition = languageDirectionString.indexOf("-");
        if (languageSeparatorPosition == -1) {
            throw new IllegalArgumentException("Invalid translation direction format: " + languageDirectionString);
        }
        String sourceLanguage = languageDirectionString.substring(0, languageSeparatorPosition);
        String targetLanguage = languageDirectionString.substring(languageSeparatorPosition + 1);
        return new TranslationDirection(Language.getByCode(sourceLanguage), Language.getByCode(targetLanguage));
    }

    /**
     * The round trip through decodeTranslationDirection holds only while the source code contains
     * no "-".
     */
    public static String encodeTranslationDirection(TranslationDirection translationDirection) {
        return translationDirection.sourceLanguage.internalCode + "-" + translationDirection.targetLanguage.internalCode;
    }

    @SuppressWarnings("SameParameterValue")
    public static boolean uriRelatedToAuthority(@Nullable Uri uri, String authority) {
        // Calling equalsIgnoreCase on the constant keeps a URI with no authority from throwing; it
        // simply compares false.
        return uri != null && authority.equalsIgnoreCase(uri.getAuthority());
    }
}
