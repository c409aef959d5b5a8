/*
 * Holds the result of ITranslator.GetMinicard: a heading, one brief translation per dictionary and
 * alternative heading entries. The fields are final, but the getters return the arrays themselves,
 * so callers share them.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.io.Serializable;

public class CMinicard implements Serializable {
    public final CCardEntry Heading;
    public final CShortCard[] Translations;
    public final CCardEntry[] Variants;

    public CMinicard(CCardEntry heading, CShortCard[] translations, CCardEntry[] variants) {
        Heading = heading;
        Translations = translations;
        Variants = variants;
    }

    public CCardEntry GetHeading() {
        return Heading;
    }

    public CShortCard[] GetTranslations() {
        return Translations;
    }

    public CCardEntry[] GetVariants() {
        return Variants;
    }
}
