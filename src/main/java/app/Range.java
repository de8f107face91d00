package app;

/** A class used to wrap a range of values into an object, for use in sorted lists.
  For the "equals" operator, overlaps() is used, which matches the name keys
  with simple wildcards and compares the bounds and their inclusiveness.
  <p>
  For sorting, the compareTo() method is used, which also treats ranges
  for which overlaps() holds as equal. */
public class Range implements Comparable {

    /** constants for determining upper and lower inclusion */
    final private static int CLOSED = 1;
    /**
     * The public constructor only produces CLOSED or OPEN; DONT_CARE makes overlaps() skip the
     * checks on that bound.
     */
    final private static int OPEN = 2;
    final private static int DONT_CARE = 3;

    /** optional name key, matched with simple "*" wildcards in overlaps(). */
    private String lowerValue;

    /** lower value bound. */
    private Comparable lowerBound;

    /** "flag" to indicate whether this is a "[" or a "(" -- 1=closed, 2=open */
    private int lowerInclusive;

    /** upper value bound. */
    private Comparable upperBound;

    /** "flag" to indicate the upper endpoints inclusivity -- 1=closed, 2=open */
    private int upperInclusive;

    /** All values must be specified in c'tor. */
    public Range(String inLowerValue,
                 Comparable inLowerBound, boolean inLowerInclusive,
                 Comparable inUpperBound, boolean inUpperInclusive) {
        // true maps to CLOSED ("[" or "]"), false to OPEN ("(" or ")").
        this(inLowerValue,
                inLowerBound, (inLowerInclusive ? CLOSED : OPEN),
                inUpperBound, (inUpperInclusive ? CLOSED : OPEN));
    }

    /** All values must be specified in c'tor. */
    private Range(String inLowerValue,
                  Comparable inLowerBound, int inLowerInclusive,
                  Comparable inUpperBound, int inUpperInclusive) {
        lowerValue = inLowerValue;
        lowerBound = inLowerBound;
        lowerInclusive = inLowerInclusive;
        upperBound = inUpperBound;
        upperInclusive = inUpperInclusive;
    }

    /** getter for lower bound */
    final public Comparable getLowerBound() {
        return lowerBound;
    }

    /** getter for upper bound */
    final public Comparable getUpperBound() {
        return upperBound;
    }

    /** @return true if this object equals the passed object in overlap. */
    @Override
    public boolean equals(Object inObj) {
        // do a type check...
        if (inObj instanceof Range) {
            // cast it to the type
            Range object = (Range)inObj;

            // perform "overlap" test
            return overlaps(object);
        }
        else {
            // this object isn't the right type, so it's not equal
            return false;
        }
    }

    /** @return true if this range overlaps with the input range.
      * The name key supports a limited amount of wildcard
      * matching: "*", "*abc", "abc*", "*abc*", and "abc".  The inclusive
      * flags are tested as well. */
    final public boolean overlaps(Range range) {
        String lowerValue1 = lowerValue;
        String lowerValue2 = range.lowerValue;

        // test the non-numeric key, if it exists.
        boolean doTest = true;
        // Keys match outright when both are null or hold the same text. Otherwise only this
        // range's key is read as a pattern, so a.overlaps(b) may differ from b.overlaps(a): "ab*"
        // overlaps "abc", but "abc" does not overlap "ab*".
        if (! LoggingConsumer.equalsNullSafe(lowerValue1, lowerValue2)) {
            // test for the "*" matches if both are non-null
            if ((lowerValue1 != null) && (lowerValue2 != null)) {
                if (lowerValue1.equals("*")) {
                    // just a bare "*" matches anything
                    doTest = true;
                }
                else if (lowerValue1.startsWith("*")) {
                    // first character is an asterisk
                    if (lowerValue1.endsWith("*")) {
                        // last character is an asterisk
                        if (lowerValue1.length() == 2) {
                            // only 2 characters, both of which are asterisks, so
                            // it's really the same as a "*" match....
                            doTest = true;
                        }
                        else {
                            // test for a "contains" type match
                            String searchText = lowerValue1.substring(1, lowerValue1.length() - 1);
                            // For "*ab*" the search text is "ab", so "xaby" matches. A bare "*" or
                            // "**" never reaches this substring.
                            doTest = (lowerValue2.contains(searchText));
                        }
                    }
                    else {
                        // test for the portion of the string beyond the asterisk
                        String trailingText = lowerValue1.substring(1);
                        // For "*ab" only keys ending in "ab" match.
                        doTest = lowerValue2.endsWith(trailingText);
                    }
                }
                else if (lowerValue1.endsWith("*")) {
                    // test for the portion of the string before the asterisk
                    String leadingText = lowerValue1.substring(0, lowerValue1.length() - 1);
                    // For "ab*" only keys starting with "ab" match.
                    doTest = lowerValue2.startsWith(leadingText);
                }
                else {
                    // no asterisk, and strings are not equal
                    doTest = false;
                }
            }
            else {
                // exactly one of the keys is null (both nulls would have
                // been caught in the equalsNullSafe test), so the two are
                // unequal, thus they don't overlap.
                doTest = false;
            }
        }

        if (! doTest) return false;

        // test the boundary values, if lower bound is "don't care", then
        // we can say that the two ranges "might" overlap, and so perform
        // the test on the upper bound.
        if (lowerInclusive != DONT_CARE) {
            // Despite the name, bounds must be equal, not merely intersect: [1,5] and [3,8] do not
            // overlap, and neither do [1,5] and (1,5].
            if (lowerInclusive != range.lowerInclusive) return false;
            if (! LoggingConsumer.equalsNullSafe(lowerBound, range.lowerBound)) return false;
        }
        if (upperInclusive != DONT_CARE) {
            if (upperInclusive != range.upperInclusive) return false;
            if (! LoggingConsumer.equalsNullSafe(upperBound, range.upperBound)) return false;
        }
        return true;
    }

    /** @return string representation of this range object */
    @Override
    public String toString() {
        // Produces e.g. "range:k:[1,5)". With a null lower bound the upper one still prints, as
        // "range:,5]".
        StringBuffer sb = new StringBuffer();
        sb.append("range:");
        if (lowerValue != null) {
            sb.append(lowerValue).append(":");
        }
        if (lowerBound != null) {
            if (lowerInclusive == CLOSED) {
                sb.append('[');
            }
            else {
                sb.append('(');
            }
            sb.append(lowerBound.toString());
        }

        if (upperBound != null) {
            sb.append(",").append(upperBound.toString());
            if (upperInclusive == CLOSED) {
                sb.append(']');
            }
            else {
                sb.append(')');
            }
        }
        return sb.toString();
    }

    /** Utility method to compare objects lessThan/equals/greaterThan, after
      * checking that the right side can be converted to the type of the left side.
      * @param left The left side of the comparison
      * @param rightValue The right side of the comparison
      * @return the result of left.compareTo(rightValue converted) */
    private static int compareBounds(Comparable left, Object rightValue)
    throws NullPointerException, ClassCastException
    {
        // get the cast or conversion object
        Object rightCasted = MetadataNameParser.convert(rightValue, left);
        // A null from the conversion means the two bounds cannot be compared. If rightValue is
        // itself null, building this message throws NullPointerException.
        if (rightCasted == null) throw new ClassCastException(
            "Cannot cast " + rightValue.getClass() + " to " + left.getClass());

        // test the two values
        return left.compareTo(rightCasted);
    }

    /** @return a compare of two entries: 0 if the ranges overlap, -1 or 1
      * from comparing their bounds, and Integer.MIN_VALUE if no order can be
      * determined. */
    public int compareTo(Object inRange) {
        // do a type check...
        if (inRange instanceof Range) {
            // cast it to the type
            Range object = (Range)inRange;

            // if the ranges overlap, we force this object equal to the passed object, 
            // thus making them fold in lists in place of one another
            if (overlaps(object)) return 0;

            // store local copies for cleanliness
            Range left = this;
            // Overlapping ranges compare as 0, which keeps compareTo() in line with equals().
            // Callers must treat Integer.MIN_VALUE as "no order" rather than "less", even though
            // it is negative. A Comparable that is not a Range always gives -1.
            Range right = object;

            // gt is set once the two lower bounds have been compared without
            // deciding the order; lt once the left upper bound has been compared
            // with the right lower bound without deciding the order.
            int test = 0;
            boolean gt = false;
            boolean lt = false;

            // we know the two ranges don't overlap...
            // test the lower bounds
            if (left.lowerBound != null) {
                if (right.lowerBound != null) {
                    test = compareBounds(left.lowerBound, right.lowerBound);
                    if (test == 0) {
                        // if the left range is open on the lower endpoint, the answer is
                        // less...
                        if (left.lowerInclusive == OPEN) {
                            // the left side has an open lower bound, thus it's less than
                            return -1;
                        }
                    }
                    else {
                        lt = (test < 0);
                        if (lt) {
                            return -1;
                        }
                    }
                    // Reached when the lower bounds are equal with the left one closed, or when
                    // the left one is greater; neither case decides the order alone.
                    gt = true;
                }
                if (right.upperBound != null) {
                    // A left lower bound above the right upper bound puts this range wholly after
                    // the other: [6,9] against [1,5] gives 1.
                    test = compareBounds(left.lowerBound, right.upperBound);
                    if (test == 0) {
                        // (2,?] against [?,2], or [2,?] against [?,2): this range starts just after
                        // the other ends.
                        if (left.lowerInclusive == OPEN || right.upperInclusive == OPEN) {
                            return 1;
                        }
                    }
                    else if (test > 0) {
                        return 1;
                    }
                }
            }

            // now do the same with the upper bound on left vs. upper and lower on right
            if (left.upperBound != null) {
                if (right.lowerBound != null) {
                    test = (compareBounds(right.lowerBound, left.upperBound));
                    if (test == 0) {
                        if (left.upperInclusive == OPEN) {
                            return -1;
                        }
                    }
                    else if (test > 0) {
                        // The other range starts after this one ends: [?,5] against [6,9] gives -1.
                        return -1;
                    }
                    lt = true;
                }
                if (right.upperBound != null) {
                    test = compareBounds(right.upperBound, left.upperBound);
                    if (test == 0) {
                        if (left.upperInclusive == OPEN) {
                            return 1;
                        }
                    }
                    else if (test < 0) {
                        return -1;
                    }
                }
            }

            // both flags set: no order could be decided
            if ((gt) && (lt)) return Integer.MIN_VALUE;

            // otherwise order this range first
            return -1;
        }
        else if (inRange instanceof Comparable) {
            return -1;
        }
        else {
            // this object isn't the right type, so we just return an error
            return Integer.MIN_VALUE;
        }
    }
}
