/*
 * A card heading together with its language pair; it is serializable and is reused inside history
 * entries, minicards and translation results.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.io.Serializable;

public class CCardEntry implements Serializable {
    public String Heading;
    public CLanguagePair Language;

    public CCardEntry(String heading, CLanguagePair language) {
        Heading = heading;
        Language = language;
    }
}
