package app;

import java.util.BitSet;

/**
 * The Unicode tables made by CharTableBuilder: canonical combining classes, decompositions, the
 * composition map, and the two sets of code points that never compose.
 */
public class CharTable {

    final IntToIntHashMap combiningClasses;
    final IntToStringMap decompositions;
    final IntToIntHashMap compositions;
    final BitSet compatibility;
    final BitSet excluded;

    public CharTable(IntToIntHashMap combiningClasses, IntToStringMap decompositions, IntToIntHashMap compositions,
            BitSet compatibility, BitSet excluded) {
        this.combiningClasses = combiningClasses;
        this.decompositions = decompositions;
        this.compositions = compositions;
        this.compatibility = compatibility;
        this.excluded = excluded;
    }
}
