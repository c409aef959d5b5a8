/*
 * Levels of morphology a language offers, from none to lemmatisation with inflected forms.
 */
package com.mitavik.mobile.lingvo.languages.model;

public enum MorphologySupport {
    NO,
    LEMMATISAION_ONLY,
    LEMMATISATION_AND_INFLECTED_FORMS
}
