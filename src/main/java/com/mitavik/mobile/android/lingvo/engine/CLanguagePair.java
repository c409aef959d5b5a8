/*
 * Compares, hashes and prints pairs through their two LANGID values, and converts a pair to and
 * from a four-letter short name. IsValid rejects a pair whose id is null or 0.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.io.Serializable;

/**
 * A translation direction: headings (source) language and contents (target) language.
 */
public class CLanguagePair implements Serializable {
    public LANGID HeadingsLangId;
    public LANGID ContentsLangId;

    public CLanguagePair() {
        // Both ids are 0, so a default pair fails IsValid until it is filled.
        this(0, 0);
    }

    public CLanguagePair(int headingsLangId, int contentsLangId) {
        this(new LANGID(headingsLangId), new LANGID(contentsLangId));
    }

    public CLanguagePair(LANGID headingsLangId, LANGID contentsLangId) {
        HeadingsLangId = headingsLangId;
        ContentsLangId = contentsLangId;
    }

    public boolean IsValid() {
        return HeadingsLangId != null && ContentsLangId != null && HeadingsLangId.Id != 0 && ContentsLangId.Id != 0;
    }

    /**
     * Parses the ShortName form (for example "EnRu"); the pair is left unchanged on failure.
     */
    public boolean ValueFromShortName(String shortName) {
        if (shortName == null || shortName.length() != 4) {
            return false;
        }
        // For "EnRu", "En" maps to 1033 and "Ru" to 1049; the lookup is case-sensitive, so "enru"
        // returns false.
        LANGID headings = LANGID.FromShortName(shortName.substring(0, 2));
        LANGID contents = LANGID.FromShortName(shortName.substring(2));
        if (headings == null || contents == null) {
            return false;
        }
        HeadingsLangId = headings;
        ContentsLangId = contents;
        return true;
    }

    public String ShortName() {
        // Needs both ids non-null; an id absent from the table prints as digits, so such a pair
        // gives a string that ValueFromShortName cannot read back.
        return HeadingsLangId.ShortName() + ContentsLangId.ShortName();
    }

    public String Name() {
        return HeadingsLangId.Name() + " - " + ContentsLangId.Name();
    }

    public CLanguagePair InvertedLanguagePair() {
        // Builds a new pair that reuses the same LANGID objects in swapped roles.
        return new CLanguagePair(ContentsLangId, HeadingsLangId);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CLanguagePair)) {
            return false;
        }
        CLanguagePair pair = (CLanguagePair) o;
        return equal(HeadingsLangId, pair.HeadingsLangId) && equal(ContentsLangId, pair.ContentsLangId);
    }

    private static boolean equal(LANGID first, LANGID second) {
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal LANGIDs share an Id: En-Ru gives 1033*31+1049 =
        // 33072.
        return (HeadingsLangId == null ? 0 : HeadingsLangId.Id) * 31 + (ContentsLangId == null ? 0 : ContentsLangId.Id);
    }

    @Override
    public String toString() {
        return ShortName();
    }
}
