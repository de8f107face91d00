package arc.dtype;

import app.DateType;

import java.util.Date;

/**
 * Converts a value of any of the data types to its text form.
 */
public final class DataTypeFactory
{
    public static String convertToString(Object value) {
        if (value == null)
            return null;
        if (value instanceof String)
            return (String) value;
        if (value instanceof Date)
            return DateType.formatDateTime((Date) value);
        return value.toString();
    }
}
