/*
 * Builds a CharTable from packed tables in CharTableData, where each string holds comma-separated
 * numbers written in radix 32. create fills two BitSets of code points and a map from code point
 * to code point. It then fills a name table and a pair map whose key packs two chars into one int.
 * loadCharNames reads both BitSets, so they must be filled before it runs. Precomposed Hangul
 * syllables are generated by arithmetic rather than read from the tables.
 */
package app;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.StringTokenizer;

public class CharTableBuilder {

    public CharTableBuilder(int i) {
    }

    private CharTableBuilder() {
    }

    public static void loadExcluded(BitSet tokens) {
        for (int i = 0; i < CharTableData.excluded.length; i++) {
            StringTokenizer st = new StringTokenizer(CharTableData.excluded[i], ",");
            while (st.hasMoreTokens()) {
                // Each token is parsed in radix 32, so "a" gives 10 and "10" gives 32, and that
                // bit is set.
                tokens.set(Integer.parseInt(st.nextToken(), 32));
            }
        }

    }

    public static void loadCompatibility(BitSet tokens) {
        for (int i = 0; i < CharTableData.compatibility.length; i++) {
            StringTokenizer st = new StringTokenizer(CharTableData.compatibility[i], ",");
            while (st.hasMoreTokens()) {
                tokens.set(Integer.parseInt(st.nextToken(), 32));
            }
        }
    }

    public static void loadCodePointMap(IntToIntMap codePointMap) {
        // All keys from every mapKeys string are collected first. They are then paired by position
        // with the values from every mapValues string, so the n-th value overall maps to the n-th
        // key; more values than keys raises IndexOutOfBoundsException.
        ArrayList keys = new ArrayList(5000);

        for (int i = 0; i < CharTableData.mapKeys.length; i++) {
            StringTokenizer st = new StringTokenizer(CharTableData.mapKeys[i], ",");

            while (st.hasMoreTokens()) {
                keys.add(new Integer(Integer.parseInt(st.nextToken(), 32)));
            }
        }

        int keyIndex = 0;
        for (int i = 0; i < CharTableData.mapValues.length; i++) {
            StringTokenizer st = new StringTokenizer(CharTableData.mapValues[i], ",");

            while (st.hasMoreTokens()) {
                int cp = Integer.parseInt(st.nextToken(), 32);
                codePointMap.put(((Integer) keys.get(keyIndex++)).intValue(), cp);
            }
        }

    }

    public static void loadCharNames(IntToStringMap names, IntToIntMap charMap, BitSet excluded, BitSet compatibility) {
        int charCount = 0;

        for (int i = 0; i < CharTableData.nameCodes.length; i++) {
            StringTokenizer st = new StringTokenizer(CharTableData.nameCodes[i], ",");
            while (st.hasMoreTokens()) {
                charCount += 1;

                int kv = Integer.parseInt(st.nextToken(), 32);
                // charCount is a running total over all nameCodes strings, so nameValues is
                // indexed by a code's overall position, not by its position inside one string.
                String name = CharTableData.nameValues[charCount - 1];
                names.put(kv, name);
                // Code points in either BitSet still get a name but are left out of the pair map.
                if (!compatibility.get(kv) && !excluded.get(kv)) {
                    char firstChar;
                    char secondChar;
                    // A one-character name is keyed with 0 in the high 16 bits, so the key is just
                    // that character.
                    if (name.length() == 1) {
                        firstChar = 0;
                        secondChar = name.charAt(0);
                    } else {
                        firstChar = name.charAt(0);
                        secondChar = name.charAt(1);
                    }
                    charMap.put((firstChar << 16) | secondChar, kv);
                }
            }
        }

        char firstChar;
        char secondChar;

        // Precomposed Hangul syllables (U+AC00..U+D7A3) and their two-character decompositions
        for (int cp = 0; cp < 11172; cp++) {
            // The loop covers 11172 = 19 * 21 * 28 offsets. With cp = 1, tIndex is 1, so firstChar
            // is 0xAC00 and secondChar is 0x11A8, giving code 0xAC01. With cp = 28, tIndex is 0,
            // so firstChar is 0x1100 and secondChar is 0x1161 + 1 = 0x1162, giving code 0xAC1C.
            int tIndex = cp % 28;
            if (tIndex != 0) {
                // LV syllable followed by a trailing consonant
                firstChar = (char) (cp + 0xAC00 - tIndex);
                secondChar = (char) (tIndex + 0x11A7);
            } else {
                // leading consonant followed by a vowel
                firstChar = (char) (0x1100 + cp / 588);
                secondChar = (char) (0x1161 + cp % 588 / 28);
            }

            // Generated pairs are added without checking the BitSets, and they replace any entry
            // the table loop stored under the same key.
            int codePoint = firstChar << 16 | secondChar;
            int code = cp + 0xac00;
            String name = new StringBuffer().append(String.valueOf(firstChar)).append(secondChar).toString();
            names.put(code, name);
            charMap.put(codePoint, code);

        }
    }

    public static CharTable create() {

        IntToIntHashMap codePointMap = new IntToIntHashMap(400);
        codePointMap.setDefaultValue(0);

        IntToStringMap names = new IntToStringMap(18000);
        IntToIntHashMap charMap = new IntToIntHashMap(15000);
        charMap.setDefaultValue(65535);
        // The BitSet size only presets capacity; a BitSet still grows when a larger index is set.
        BitSet compatibility = new BitSet(128000);
        BitSet excluded = new BitSet(128000);

        // excluded and compatibility are loaded before loadCharNames, which reads both to decide
        // which pairs go into charMap.
        loadExcluded(excluded);
        loadCompatibility(compatibility);
        loadCodePointMap(codePointMap);
        loadCharNames(names, charMap, excluded, compatibility);

        return new CharTable(codePointMap, names, charMap, compatibility, excluded);
    }

}
