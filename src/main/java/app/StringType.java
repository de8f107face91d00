package app;

import java.util.regex.Pattern;

/** String Values.  Validation consists of min/max length; parse() applies
  * the case mode of the type. */
public class StringType extends ValueType {

    /** String's with case correction. */
    final private static CaseMode MIXED = new CaseMode("mixed");
    /**
     * MIXED must be set before anyString below. Static fields initialize in textual order, and
     * every instance starts with caseMode = MIXED; a null caseMode would make isSameType() and
     * parse() throw.
     */
    final private static CaseMode UPPER = new CaseMode("upper");
    final private static CaseMode LOWER = new CaseMode("lower");

    /** unnamed, infinite length strings. */
    final public static StringType anyString = new StringType();

    /** unnamed, infinite length strings with unlimited occurrences. */
    private static StringType anyStrings;

    /** maximum string length. */
    private int maxLength = Integer.MAX_VALUE;

    /** minimum string length. */
    private int minLength = 1;

    /** For regular expression-based matching, this pattern object is
      * used to store a parsed pattern for testing incoming values. */
    private Pattern pattern = null;

    /** number of occurrences this string value can have in an element. */
    private int occurrences = 1;

    /** allow empty strings flag -- default to allow. */
    private boolean allowEmpty = true;

    /** null string disposition enumeration. */
    private NullStringValue nullValue = null;

    /** "trim" white space flag -- defaults to false. */
    private boolean trimmed = false;

    /** "case mode". */
    private CaseMode caseMode = MIXED;

    /* =======================================================================
     *
     * Auxiliary and Composite Types
     *
     * ======================================================================= */

    /** constructor -- maxLength defaults to infinity, and there is no pattern
      * associated with any String type -- thus, anyString will accept anything. */
    public StringType() {
    }

    /** Constructor with just a case mode. */
    private StringType(CaseMode caseMode) {
        // Only UPPER and LOWER are passed here, from the static block.
        this.caseMode = caseMode;
    }

    /** Constructor with min and max length but not regexp pattern. */
    private StringType(int minLength, int maxLength) {
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    /** @return true if this type is equivalent to the input type */
    @Override
    public final boolean isSameType(ValueType inT) {
        // test the base class semantics first, and if that fails or is not even
        // the same type, just return.
        if (! super.isSameType(inT)) return false;

        // set up for easier access...
        StringType inputType = (StringType)inT;

        // and now test the member variables of this object.
        if (this.minLength != inputType.minLength) return false;
        if (this.maxLength != inputType.maxLength) return false;
        if (! LoggingConsumer.equalsNullSafe(this.pattern, inputType.pattern)) return false;
        if (! LoggingConsumer.equalsNullSafe(this.nullValue, inputType.nullValue)) return false;
        // caseMode is never null for instances made in this class, so it is compared directly
        // rather than null-safely.
        if (! this.caseMode.equals(inputType.caseMode)) return false;
        if (this.allowEmpty != inputType.allowEmpty) return false;
        if (this.occurrences != inputType.occurrences) return false;

        // if we get here, everything is A-OK...
        return true;
    }

    @Override
    public final int typeId() {
        return 14;
    }

    /** @return the name of the type */
    @Override
    public String typeName() {
        return "string";
    }

    /** Overridden from ValueType, thus 'final'. */
    @Override
    public final String description() {
        String desc;

        // Examples: lengths 1..MAX give "String", 1..40 give "String[40]", 0..MAX give
        // "String[0..infinity]" and 2..8 give "String[2..8]".
        if (maxLength == Integer.MAX_VALUE) {
            if (minLength == 1) {
                desc = "String";
            }
            else {
                desc = "String[" + minLength + "..infinity]";
            }
        }
        else {
            if (minLength == 1) {
                desc = "String[" + maxLength + "]";
            }
            else {
                desc = "String[" + minLength + ".." + maxLength + "]";
            }
        }
        return desc;
    }

    /** Overridden from ValueType, thus 'final'. */
    @Override
    public final boolean accepts(String value) {
        if (value == null) {
            // Null passes only when minLength is 0 or less, as for the (0, MAX_VALUE) instance. A
            // non-null value is checked against maxLength only.
            if (minLength > 0) return false;
        }
        else if (value.length() > maxLength) {
            return false;
        }

        return true;
    }

    /** Overridden from ValueType, thus 'final'. */
    @Override
    public final String parse(String value) {
        // apply the case mode
        if (value == null) return null;
        if (caseMode.equals(MIXED)) {
            return value;
        }
        else if (caseMode.equals(UPPER)) {
            // Case conversion uses the default locale, so results can differ from one locale to
            // another.
            return value.toUpperCase();
        }
        else {
            return value.toLowerCase();
        }
    }

    /** Overridden from ValueType. */
    @Override
    public String format(Object value) {
        // A null value throws NullPointerException here.
        return value.toString();
    }

    @Override
    public Class valueClass() {
        return String.class;
    }

    static {
        anyStrings = new StringType();
        // Set after construction because no constructor takes an occurrence count.
        anyStrings.occurrences = Integer.MAX_VALUE;
        new StringType(UPPER);
        new StringType(LOWER);
        new StringType(0, Integer.MAX_VALUE);
    }
}
