/*
 * Lists the languages callers can pick; RecognitionCoreAPI maps each one to the core constant of
 * the same name, so renaming one here needs the same change there.
 */
package com.mitavik.mobile.rtr;

/**
 * Languages the text capture service recognizes.
 */
public enum Language {
	Afrikaans, Basque, Bulgarian, Byelorussian, Czech, Danish, Dutch, English, Finnish, French, German,
	GermanNewSpelling, Greek, Hungarian, Icelandic, Indonesian, Italian, Latin, Latvian, Lithuanian, NorwegianBokmal,
	NorwegianNynorsk, Polish, Portuguese, Romanian, Russian, Serbian, Slovak, Slovenian, Spanish, Swahili, Swedish,
	Tatar, Turkish, Ukrainian
}
