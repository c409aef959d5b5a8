/*
 * Pairs a source and a target Language into a serializable translation direction. Alongside the
 * pair it keeps the engine's CLanguagePair, either built from the languages' LANGIDs or taken as
 * given. Equality and hashing use only the two enum constants, compared by identity. ANY on either
 * side marks a direction as virtual.
 */
package com.mitavik.mobile.lingvo.languages.model;

import com.mitavik.mobile.android.lingvo.engine.CLanguagePair;

import java.io.Serializable;

public final class TranslationDirection implements Serializable {

    // The value computed before hashCode was declared, so cached products saved earlier still load.
    private static final long serialVersionUID = -4885669270812136527L;

    /**
     * Wildcard direction with ANY on both sides; isVirtual returns true for it.
     */
    public static TranslationDirection ANY = new TranslationDirection(Language.ANY, Language.ANY);

    public final Language sourceLanguage;
    public final Language targetLanguage;
    public final CLanguagePair languagePair;

    // Null-safe comparison: two nulls are equal
    public static boolean equals(TranslationDirection first, TranslationDirection second) {
        // equals(null, null) is true and equals(x, null) is false; distinct objects holding the
        // same two languages compare equal through the first branch.
        if (first != null && second != null && first.sourceLanguage == second.sourceLanguage
                && first.targetLanguage == second.targetLanguage) return true;
        return first == second;
    }

    public TranslationDirection(Language sourceLanguage, Language targetLanguage) {
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.languagePair = new CLanguagePair(sourceLanguage.oldLanguage, targetLanguage.oldLanguage);
    }

    public TranslationDirection(CLanguagePair languagePair) {
        // A null LANGID gives a null language here, and an id with no constant throws
        // IllegalArgumentException; the given pair is stored as is rather than rebuilt.
        this.sourceLanguage = Language.convertFromOldLanguage(languagePair.HeadingsLangId);
        this.targetLanguage = Language.convertFromOldLanguage(languagePair.ContentsLangId);
        this.languagePair = languagePair;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TranslationDirection)) return false;
        TranslationDirection direction = (TranslationDirection) o;
        if (sourceLanguage != direction.sourceLanguage) return false;
        if (targetLanguage != direction.targetLanguage) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Enum hashCode is identity-based, so the value can differ between processes; it stays
        // consistent with equals because both use only the two languages.
        int result = sourceLanguage != null ? sourceLanguage.hashCode() : 0;
        result = 31 * result + (targetLanguage != null ? targetLanguage.hashCode() : 0);
        return result;
    }

    public boolean isVirtual() {
        return sourceLanguage == Language.ANY || targetLanguage == Language.ANY;
    }

    @Override
    public String toString() {
        // Joins the two ids with a space, e.g. ENGLISH to RUSSIAN prints "1033 1049".
        return Integer.toString(sourceLanguage.id) + " " + targetLanguage.id; // NON-NLS
    }
}
