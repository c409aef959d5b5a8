/*
 * Defines the fixed set of dictionary languages. Each constant carries an integer id, a display
 * name read from string resources, ISO and internal codes, a morphology level, an OCR recognition
 * language and optional part-of-speech labels. A static block fills two lookup maps from values():
 * one keyed by id and one by lowercased internal code. getById, getByCode and
 * convertFromOldLanguage resolve through these maps and throw IllegalArgumentException on a miss.
 * Each constant also wraps its id in an engine LANGID, so callers can convert between the two
 * types in either direction.
 */
package com.mitavik.mobile.lingvo.languages.model;

import android.util.ArrayMap;

import com.mitavik.mobile.android.lingvo.engine.LANGID;
import com.mitavik.mobile.lingvo.application.LingvoApplication;
import com.mitavik.mobile.lingvo.market.R;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.util.Map;

public enum Language {

    AFRIKAANS     (1078, R.string.nameAfrikaansLanguage,            "af", null  , MorphologySupport.NO,                               RecognitionLanguage.Afrikaans),
    ANY           (   0, R.string.labelAllLanguages,                  "", null  , MorphologySupport.NO,                               RecognitionLanguage.Undefined),
    ARMENIAN      (1067, R.string.nameArmenianLanguage,             "hy", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Undefined),
    BASQUE        (1069, R.string.nameBasqueLanguage,               "eu", null  , MorphologySupport.NO,                               RecognitionLanguage.Basque),
    BELARUSIAN    (1059, R.string.nameBelarusianLanguage,           "be", null  , MorphologySupport.NO,                               RecognitionLanguage.Byelorussian),
    BULGARIAN     (1026, R.string.nameBulgarianLanguage,            "bg", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Bulgarian),
    CHINESE       (1028, R.string.nameChineseTraditional,           "zh", "zh_TW", MorphologySupport.NO,                              RecognitionLanguage.Undefined),
    CHINESE_PRC   (2052, R.string.nameChineseSimplified,            "zh", "zh_CN", MorphologySupport.NO,                              RecognitionLanguage.Undefined),
    CZECH         (1029, R.string.nameCzechLanguage,                "cs", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Czech),
    DANISH        (1030, R.string.nameDanishLanguage,               "da", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Danish),
    DUTCH         (1043, R.string.nameDutchLanguage,                "nl", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Dutch),
    ENGLISH       (1033, R.string.nameEnglishLanguage,              "en", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.English,    "noun", "verb"),
    FINNISH       (1035, R.string.nameFinnishLanguage,              "fi", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Finnish),
    FRENCH        (1036, R.string.nameFrenchLanguage,               "fr", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.French,     "Nom", "Verbe"),
    GERMAN        (1031, R.string.nameGermanLanguageOldSpelling,    "de", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.German,     "Substantiv", "Verb"),
    GERMAN_NEW_SPELLING(32775, R.string.nameGermanLanguageNewSpelling,"de",null, MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.GermanNewSpelling, "Substantiv", "Verb"),
    GREEK         (1032, R.string.nameGreekLanguage,                "el", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Greek,      "Ουσιαστικό", "Ρήμα"),
    HUNGARIAN     (1038, R.string.nameHungarianLanguage,            "hu", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Hungarian),
    ICELANDIC     (1039, R.string.nameIcelandicLanguage,            "is", null  , MorphologySupport.NO,                               RecognitionLanguage.Icelandic),
    INDONESIAN    (1057, R.string.nameIndonesianLanguage,           "id", null  , MorphologySupport.NO,                               RecognitionLanguage.Indonesian),
    ITALIAN       (1040, R.string.nameItalianLanguage,              "it", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Italian,    "Sostantivo", "Verbo"),
    KAZAKH        (1087, R.string.nameKazakhLanguage,               "kk", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Undefined,  "Зат есім", "Етістік"),

    LATIN         (1142, R.string.nameLatinLanguage,                "la", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Latin,      "Nomen", "Verbum"),
    LATIN_LEGACY  (1540, R.string.nameLatinLanguage,                "la", "la_LE", MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS,RecognitionLanguage.Latin,     "Nomen", "Verbum"),

    LATVIAN       (1062, R.string.nameLatvianLanguage,              "lv", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Latvian),
    LITHUANIAN    (1063, R.string.nameLithuanianLanguage,           "lt", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Lithuanian),
    NORWEGIAN_BOKMAL(1044, R.string.nameNorwegianLanguageBokmal,    "nb", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.NorwegianBokmal),
    NORWEGIAN_NYNORSK(2068,R.string.nameNorwegianLanguageNynorsk,   "nn", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.NorwegianNynorsk),
    POLISH        (1045, R.string.namePolishLanguage,               "pl", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Polish),

    PORTUGUESE_STANDARD(2070, R.string.namePortugueseLanguageStandard,"pt","pt_PT",MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Portuguese, "Substantivo", "Verbo"),
    ROMANIAN      (1048, R.string.nameRomanianLanguage,             "ro", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Romanian),

    RUSSIAN       (1049, R.string.nameRussianLanguage,              "ru", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Russian,    "существительное", "глагол"),
    SERBIAN_CYRILLIC(3098,R.string.nameSerbianLanguageCyrillic,     "sr", null  , MorphologySupport.NO,                               RecognitionLanguage.Serbian),
    SLOVAK        (1051, R.string.nameSlovakLanguage,               "sk", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Slovak),
    SLOVENIAN     (1060, R.string.nameSlovenianLanguage,            "sl", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Slovenian),

    SPANISH_MODERN_SORT(3082,R.string.nameSpanishLanguageModernSort,"es", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Spanish, "Nombre Sustantivo", "Verbo"),
    SPANISH_TRADITIONAL_SORT(1034,R.string.nameSpanishLanguageTraditionalSort,"es",null,
                                                                     MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Spanish, "Nombre Sustantivo", "Verbo"),

    SWAHILI       (1089, R.string.nameSwahiliLanguage,              "sw", null  , MorphologySupport.NO,                               RecognitionLanguage.Swahili),
    SWEDISH       (1053, R.string.nameSwedishLanguage,              "sv", null  , MorphologySupport.LEMMATISAION_ONLY,                RecognitionLanguage.Swedish),
    TATAR         (1092, R.string.nameTatarLanguage,                "tt", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Tatar,      "исем", "Фигыль"),
    TURKISH       (1055, R.string.nameTurkishLanguage,              "tr", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Turkish,    "isim", "Fiil"),
    UKRAINIAN     (1058, R.string.nameUkrainianLanguage,            "uk", null  , MorphologySupport.LEMMATISATION_AND_INFLECTED_FORMS, RecognitionLanguage.Ukrainian,  "Іменник", "Дієслово");

    /**
     * Numeric id that keys languagesById and is wrapped into oldLanguage; lookups by id depend on
     * every constant having a distinct value, which the listed ids keep.
     */
    public final int id;
    /**
     * Localized name resolved once in the constructor, so it stays in whatever locale was active
     * when the enum class was first initialized.
     */
    public final String name;
    public final String isoCode;
    /**
     * Equals isoCode unless a separate internal code was given, as for CHINESE (zh_TW),
     * CHINESE_PRC (zh_CN), LATIN_LEGACY and PORTUGUESE_STANDARD.
     */
    public final String internalCode;
    public final MorphologySupport morphologySupport;
    public final RecognitionLanguage recognitionLanguage;
    /**
     * Noun and verb labels written in the language itself; only constants with
     * LEMMATISATION_AND_INFLECTED_FORMS set them, the rest get null through the six-argument
     * constructor.
     */
    public final String nounName;
    public final String verbName;
    /**
     * Engine-side LANGID built from the same id; TranslationDirection uses it to build a
     * CLanguagePair.
     */
    public final LANGID oldLanguage;

    /**
     * Public and non-final, filled once in the static block; ArrayMap is Android's compact map,
     * presized to the number of constants.
     */
    public static Map<Integer, Language> languagesById;
    public static Map<String, Language> languagesByInternalCode;

    static {
        languagesById = new ArrayMap<>(values().length);
        languagesByInternalCode = new ArrayMap<>(values().length);

        // Constants sharing an internal code collide in the code map and the one declared later
        // wins, so "de" ends up mapped to GERMAN_NEW_SPELLING and "es" to
        // SPANISH_TRADITIONAL_SORT.
        for (Language language : values()) {
            languagesById.put(language.id, language);
            // Keys are lowercased so that getByCode, which also lowercases its input, matches
            // case-insensitively; internalCode is non-null here because every constant passes a
            // non-null isoCode.
            languagesByInternalCode.put(language.internalCode.toLowerCase(), language);
        }
    }

    /**
     * Maps an engine LANGID back to its constant by id; a null argument yields null, while an id
     * with no constant throws IllegalArgumentException from getById.
     */
    public static Language convertFromOldLanguage(LANGID language) throws IllegalArgumentException {
        return language != null ? getById(language.Id) : null;
    }

    /**
     * Looks the id up in languagesById, e.g. 1049 returns RUSSIAN; an id no constant declares
     * throws rather than returning null.
     */
    public static Language getById(int id) {
        Language language = languagesById.get(id);
        if (language == null)
            throw new IllegalArgumentException("No language with ID " + id);
        return language;
    }

    /**
     * Matching ignores case, and a null code throws NullPointerException from toLowerCase. For
     * example, "ZH_CN" lowercases to "zh_cn", misses the switch and returns CHINESE_PRC from the
     * map, while "zh" is caught by the switch and returns CHINESE. "pt" and "no" have no map entry
     * of their own, so without their cases they would throw.
     */
    public static Language getByCode(String code) {
        // Codes shared by several variants resolve to a default variant
        switch (code.toLowerCase()) {
            case "de": return GERMAN_NEW_SPELLING;
            case "no": return NORWEGIAN_BOKMAL;
            case "pt": return PORTUGUESE_STANDARD;
            case "es": return SPANISH_TRADITIONAL_SORT;
            case "zh": return CHINESE;
            default: {
                Language language = languagesByInternalCode.get(code.toLowerCase());
                if (language != null)
                    return language;
                else
                    throw new IllegalArgumentException("No language with code " + code);
            }
        }
    }

    /**
     * Six-argument form for languages without part-of-speech labels; it delegates with null noun
     * and verb names.
     */
    Language(int id, int nameResId, String isoCode, String internalCode, MorphologySupport morphologySupport,
             RecognitionLanguage recognitionLanguage) {
        this(id, nameResId, isoCode, internalCode, morphologySupport, recognitionLanguage, null, null);
    }

    Language(int id, int nameResId, String isoCode, String internalCode, MorphologySupport morphologySupport,
             RecognitionLanguage recognitionLanguage,
             String nounName, String verbName) {
        this.id = id;
        // Every constant resolves its name here while the enum class initializes, so
        // LingvoApplication.getContext() must already return a usable context at that moment.
        this.name = LingvoApplication.getContext().getString(nameResId);
        this.isoCode = isoCode;
        // Falling back to isoCode gives every constant a non-null internalCode for the static
        // block's lowercase key.
        this.internalCode = internalCode != null ? internalCode : isoCode;
        this.morphologySupport = morphologySupport;
        this.recognitionLanguage = recognitionLanguage;
        this.nounName = nounName;
        this.verbName = verbName;
        this.oldLanguage = new LANGID(id);
    }

    /**
     * True when the recognition language is Undefined, as for ANY, ARMENIAN, both Chinese variants
     * and KAZAKH.
     */
    public boolean recognitionIsUnavailable() {
        return recognitionLanguage == RecognitionLanguage.Undefined;
    }
}
