/*
 * Names the user actions passed to invoke; each manager's policies decide which of them it counts.
 */
package com.mitavik.mobile.lingvo.accessory.popup.management;

public enum Event {
    ABBREVIATION_VIEWED,
    CLIPBOARD_TRANSLATION_OPENED,
    EXTERNAL_BRIEF_TRANSLATION_VIEWED,
    INTERNAL_BRIEF_TRANSLATION_VIEWED,
    TRANSLATION_RESULT_VIEWED,
    TRANSLATION_FRECH_LANGUAGE_RESULT_VIEWED,
    SOUND_PLAYED,
}
