/*
 * Validates and renders long values for a bounded inclusive range. accepts() parses text through
 * parseLong, which trims it and maps "infinity" and "-infinity" to the long extremes, then checks
 * the bounds. format() and description() print through formatLong, which maps those extremes back
 * to the words, so they round-trip.
 */
package app;

/**
 * A long value type bounded by the inclusive range [minValue, maxValue]. Text is always parsed in
 * base 10; base only changes how description() and format() print values.
 */
public final class LongType extends ValueType {

    static {
        // Builds the four fixed ranges: unbounded, non-negative, positive and negative.
        new LongType();
        new LongType(0l, Long.MAX_VALUE);
        new LongType(1l, Long.MAX_VALUE);
        new LongType(Long.MIN_VALUE, -1l);
    }

    private long minValue = Long.MIN_VALUE;
    private long maxValue = Long.MAX_VALUE;
    private int base = 10;

    public LongType() {
    }

    private LongType(long minValue, long maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public final boolean isSameType(ValueType other) {
        // Two long types match only when both bounds and the base are equal after the base-class
        // check.
        if (!super.isSameType(other)) return false;

        LongType longType = (LongType)other;
        if (minValue != longType.minValue) return false;
        if (maxValue != longType.maxValue) return false;
        if (base != longType.base) return false;
        return true;
    }

    @Override
    public final int typeId() {
        return 12;
    }

    @Override
    public final String typeName() {
        return "long";
    }

    @Override
    public final boolean accepts(String value) {
        if (value == null) return false;

        long longValue = 0;
        // parseLong throws a checked Exception through sneakyThrow, so Throwable is caught here;
        // "12x" returns false, and "-5" parses but fails the bounds of the [0, MAX] range.
        try {
            longValue = parseLong(value);
        } catch (Throwable e) {
            return false;
        }

        if ((longValue >= minValue) && (longValue <= maxValue)) return true;
        return false;
    }

    public static long parseLong(String value) {
        if (value == null) throw sneakyThrow(new Exception("Null value cannot be converted to a long integer."));
        return parseLongValue(value, 0, 10);
    }

    private static long parseLongValue(String value, long nullValue, int base) {
        // null handling
        if (value == null) return 0;
        // Trimming lets " infinity " match too, and the comparison ignores case.
        String trimmed = value.trim();

        // numeric infinities
        if (trimmed.equalsIgnoreCase("-infinity")) return Long.MIN_VALUE;
        if (trimmed.equalsIgnoreCase("infinity")) return Long.MAX_VALUE;

        // string to number conversion
        try {
            // This is reached only from parseLong, which always passes base 10, so "ff" fails even
            // for a type whose base is 16.
            return Long.parseLong(trimmed, base);
        } catch (Throwable e) {
        }

        // if we get here, then we don't have a valid number. 
        throw sneakyThrow(new Exception("Cannot convert \"" + trimmed + "\" to long integer"));
    }

    @Override
    public final String description() {
        return "Long (integer) number (base " + base + ") in the range [" + formatLong(minValue, base) + "," + formatLong(maxValue, base) + "]";
    }

    @Override
    public final String format(Object value) {
        if (value instanceof String) return (String)value;
        // Any value that is not a String must be a Long, or the cast throws ClassCastException.
        Long longValue = (Long)value;
        return formatLong(longValue.longValue(), base);
    }

    private static String formatLong(long value, int base) {
        // numeric infinities
        if (value == Long.MIN_VALUE) return "-infinity";
        if (value == Long.MAX_VALUE) return "infinity";

        String text = Long.toString(value, base);
        // Non-decimal digits are upper-cased, so 255 in base 16 prints as FF.
        if (base != 10) text = text.toUpperCase();
        return text;
    }

    @Override
    public final Class valueClass() {
        return Long.class;
    }

    /** Throws the given exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers write "throw sneakyThrow(...)" so the compiler sees that the statement never
        // completes, while T is inferred as an unchecked type.
        throw (T) thrown;
    }
}
