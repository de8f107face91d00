/*
 * A value whose toString is null; equals holds only for another NullStringValue, comparing both
 * null strings through equalsNullSafe.
 */
package app;

public final class NullStringValue {
    @Override
    public final boolean equals(Object other)
    {
        if (other instanceof NullStringValue)
            return LoggingConsumer.equalsNullSafe(this.toString(), other.toString());
        else
            return false;
    }

    @Override
    public final String toString()
    {
        return null;
    }
}
