/*
 * Builds two lookup maps once, when the class loads, from a comma-separated text table. Each
 * LANGID holds only its integer Id and looks its names up on every call, so equality and hashing
 * depend on Id alone, and ids missing from the table are still allowed.
 */
package com.mitavik.mobile.android.lingvo.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An engine language id (a Windows LCID, 0 for none) with its two-letter short name and its
 * English name; the name is localized through CEngineLocalization when an adapter is set.
 */
public class LANGID implements Serializable {

    /**
     * Rows are separated by commas; each row is an id, a short name, then the rest as the English
     * name, so a name must not contain a comma.
     */
    private static final String TABLE = "1078 Af Afrikaans,1067 Hy Armenian,1069 Eu Basque,1059 Be Belarusian,"
            + "1026 Bg Bulgarian,1028 Zh Chinese (Traditional),2052 Cn Chinese (Simplified),1029 Cs Czech,"
            + "1030 Da Danish,1043 Nl Dutch,1033 En English,1035 Fi Finnish,1036 Fr French,1031 De German,"
            + "32775 Dn German (new spelling),1032 El Greek,1038 Hu Hungarian,1039 Is Icelandic,1057 Id Indonesian,"
            + "1040 It Italian,1087 Kk Kazakh,1142 La Latin,1540 Ll Latin (legacy),1062 Lv Latvian,1063 Lt Lithuanian,"
            + "1044 Nb Norwegian (Bokmal),2068 Nn Norwegian (Nynorsk),1045 Pl Polish,2070 Pt Portuguese,"
            + "1048 Ro Romanian,1049 Ru Russian,3098 Sr Serbian,1051 Sk Slovak,1060 Sl Slovenian,"
            + "3082 Es Spanish (modern sort),1034 Et Spanish (traditional sort),1089 Sw Swahili,1053 Sv Swedish,"
            + "1092 Tt Tatar,1055 Tr Turkish,1058 Uk Ukrainian";
    /**
     * Keyed by Id; each value holds the short name at index 0 and the English name at index 1.
     */
    private static final Map<Integer, String[]> NAMES = new HashMap<>();
    /**
     * Reverse of NAMES by short name; lookups are case-sensitive, so "en" finds nothing.
     */
    private static final Map<String, Integer> IDS_BY_SHORT_NAME = new HashMap<>();

    static {
        for (String row : TABLE.split(",")) {
            // The limit of 3 keeps spaces inside the name: "1028 Zh Chinese (Traditional)" splits
            // into 1028, Zh and "Chinese (Traditional)".
            String[] parts = row.split(" ", 3);
            NAMES.put(Integer.parseInt(parts[0]), new String[]{parts[1], parts[2]});
            IDS_BY_SHORT_NAME.put(parts[1], Integer.parseInt(parts[0]));
        }
    }

    public final int Id;

    public LANGID(int id) {
        Id = id;
    }

    /**
     * Returns null for an unknown short name.
     */
    public static LANGID FromShortName(String shortName) {
        Integer id = IDS_BY_SHORT_NAME.get(shortName);
        return id == null ? null : new LANGID(id);
    }

    public String Name() {
        String localized = CEngineLocalization.LanguageName(Id);
        if (localized != null) {
            return localized;
        }
        String[] names = NAMES.get(Id);
        // Falls back to the table's English name, then to "Language " plus the id, for example
        // "Language 0" for id 0.
        return names == null ? "Language " + Id : names[1];
    }

    public String ShortName() {
        String[] names = NAMES.get(Id);
        // An id missing from the table shows as its decimal number, so 0 gives "0".
        return names == null ? Integer.toString(Id) : names[0];
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LANGID && ((LANGID) o).Id == Id;
    }

    @Override
    public int hashCode() {
        return Id;
    }

    @Override
    public String toString() {
        return ShortName();
    }
}
