package app;

/**
 * The data CharTableBuilder reads: comma-separated base-32 code points. The tables are empty, so
 * the builder makes only the Hangul tables it generates itself.
 */
final class CharTableData {
    static final String[] mapKeys = {};
    static final String[] mapValues = {};
    static final String[] nameCodes = {};
    static final String[] nameValues = {};
    static final String[] excluded = {};
    static final String[] compatibility = {};
}
