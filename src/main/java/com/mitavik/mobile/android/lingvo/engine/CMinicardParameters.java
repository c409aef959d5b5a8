/*
 * Options for ITranslator's minicard calls: its own CCardsParameters plus two flags, all true by
 * default.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.io.Serializable;

public class CMinicardParameters implements Serializable {
    public final CCardsParameters CardsParameters = new CCardsParameters();
    public boolean TranslateVariants = true;
    public boolean TranslateSuggestions = true;
}
