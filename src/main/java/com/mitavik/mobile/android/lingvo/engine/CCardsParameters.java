/*
 * Search flags for ITranslator.GetCards, also embedded in CMinicardParameters; every flag starts
 * true.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.io.Serializable;

public class CCardsParameters implements Serializable {
    public boolean DetectLanguageDirection = true;
    public boolean EnableLemmasAlways = true;
    public boolean EnablePrefixVariantsForLastWord = true;
    public boolean EnableSuggestions = true;
}
