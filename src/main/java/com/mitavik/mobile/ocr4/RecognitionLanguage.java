package com.mitavik.mobile.ocr4;

/**
 * Languages the text recognizer knows; Undefined for a language it cannot recognize.
 */
public enum RecognitionLanguage {
    Undefined, Afrikaans, Basque, Bulgarian, Byelorussian, Czech, Danish, Dutch, English, Finnish, French, German,
    GermanNewSpelling, Greek, Hungarian, Icelandic, Indonesian, Italian, Latin, Latvian, Lithuanian, NorwegianBokmal,
    NorwegianNynorsk, Polish, Portuguese, Romanian, Russian, Serbian, Slovak, Slovenian, Spanish, Swahili, Swedish,
    Tatar, Turkish, Ukrainian
}
