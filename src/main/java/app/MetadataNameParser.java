/*
 * Turns a source string such as a file name into a metadata element. The constructor compiles the
 * expression, with or without case sensitivity. parse then takes the first match and writes each
 * group into the {i} placeholders of the template, with optional upper, lower or date directives.
 * The filled template goes to a parser from MetadataFormatParserFactory for the configured format.
 * The static convert method is a separate helper: it coerces a value to the type of a
 * specification object and returns the input, a converted value or null.
 */
package app;

import arc.dtype.HierarchicalId;
import arc.file.matching.metadata.MetadataFormatParserFactory;
import arc.utils.DateTime;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MetadataNameParser {
    private String expression;
    private String template;
    private MetadataFormatParserFactory.Format format;

    private SimpleDateFormat dateFormat;

    /**
     * PatternXmlLoader reads this flag: when it is true the parsed element is kept as is,
     * otherwise it is wrapped in a raw-xml element.
     */
    boolean raw;
    /**
     * Package-visible, so PatternXmlLoader can test whole names against it before calling parse.
     */
    Pattern pattern;

    public MetadataNameParser(String expression,
                              String template,
                              MetadataFormatParserFactory.Format format,
                              boolean sensitive,
                              boolean raw) {
        this.pattern = null;

        this.expression = expression;
        this.template = template;
        this.format = format;
        this.raw = raw;

        // The expression is compiled once here and reused by every parse call and by
        // PatternXmlLoader.
        if (sensitive) {
            this.pattern = Pattern.compile(this.expression);
        } else {
            this.pattern = Pattern.compile(this.expression, Pattern.CASE_INSENSITIVE);
        }

        // After these two assignments, dates produced by a date directive are written as
        // "dd-MMM-yyyy HH:mm:ss".
        this.dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        this.dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    }

    /**
     * <p>
     * This function will substitute group vales defined in the
     * file name parsing template, then apply the metadata parser.
     */
    public final XmlElement parse(String source) {

        String metadataTemplate, groupValue;

        Matcher matcher;
        String regex;
        Pattern directivePattern;
        Matcher directiveMatcher;

        Date dateValue = null;

        SimpleDateFormat simpledate = null;
        SimpleDateFormat customDate = null;

        // find() searches anywhere in the source and only its first match is used. With no match,
        // the template goes to the parser unchanged, placeholders included.
        matcher = this.pattern.matcher(source);
        metadataTemplate = this.template;

        if (matcher.find()) {

            // Group 0 is the whole matched text, so {0} receives it. The loop runs to groupCount
            // inclusive.
            for (int i = 0; i <= matcher.groupCount(); i++) {
                groupValue = matcher.group(i);
                // The value is trimmed before substitution; a group that takes no part in the
                // match gives "".
                groupValue = groupValue == null ? "" : groupValue.trim();

                // For i = 2 this matches "{2}", "{2:upper}", "{2:LOWER}" or "{2:date(yyyyMMdd)}".
                // Its group 2 is the directive and group 3 the date format. "{20}" is not matched
                // for i = 2, because a ':' or '}' must follow the number.
                regex = "\\{" + i + "(\\:(upper|lower|date\\(([ a-zA-Z-/\\\\].+)\\)))?\\}";

                directivePattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                directiveMatcher = directivePattern.matcher(metadataTemplate);

                while (directiveMatcher.find()) {

                    if (directiveMatcher.groupCount() != 3)
                        continue;

                    String replacement = this.transform(groupValue,
                                                directiveMatcher.group(2),
                                                directiveMatcher.group(3));

                    // String.replace swaps every occurrence of this exact placeholder text, not
                    // just the one found.
                    metadataTemplate = metadataTemplate.replace(directiveMatcher.group(0),
                                                                replacement);

                }

            }
        }

        // A new parser is created on each call to parse.
        MetadataParser parser = MetadataFormatParserFactory.create(this.format);
        return parser.parse(metadataTemplate);        
    }

    /**
     * <p>
     * Performs a transformation on a discrete value, based on
     * formatting instructions included in the template definition.
     */
    private String transform(String value, String directive, String param) {

        // A plain "{i}" leaves directive null, so the value is returned as is. "upper" turns "abc"
        // into "ABC".
        if (directive != null) {
            if (directive.equalsIgnoreCase("upper")) {
                return value.toUpperCase();
            } else if (directive.equalsIgnoreCase("lower")) {
                return value.toLowerCase();
            } else if (directive.toLowerCase().startsWith("date(") && (param != null)) {

                // The value is parsed with the format given in the template and rewritten in
                // dateFormat. If parsing fails, the value is returned unchanged rather than
                // failing the whole parse.
                try {
                    SimpleDateFormat simpledate = new SimpleDateFormat(param);
                    Date dateValue = simpledate.parse(value);
                    return this.dateFormat.format(dateValue);
                } catch (Throwable t) {
                    return value;
                }
            }
        }

        return value;
    }

    /**
     * Leaves pattern and template null; parse needs the full constructor.
     */
    public MetadataNameParser() {}

    /**
     * Converts the {@link Object} passed to this method to 
     * a new instance of a different {@link Class} according to 
     * the type of the specification value.
     */
    static public Object convert(Object input, Object specification)
    {
        // If specification is an instance of input's class, the input itself is returned, for
        // example two Integers. A null input throws NullPointerException here.
        if (input.getClass().isInstance(specification)) {
            return input;
        }

        if ((specification instanceof String) || (specification instanceof Pattern)) {
            return input.toString();
        }

        // A String input with a Collection specification becomes the result of
        // WordTokenizer.tokenize.
        if ((specification instanceof Collection) && (input instanceof String)) {
            return WordTokenizer.tokenize(input.toString());
        }

        if (specification instanceof Number) {
            if (input instanceof Number) {
                Number result = null;
                Number source = (Number) input;
                Number reference = (Number) specification;

                // Number-to-Number conversion uses the narrowing methods: a Long 300 with a Byte
                // specification becomes 44, because 300 − 256 = 44. Any other Number subclass as
                // specification returns the input unchanged.
                if (reference instanceof Byte) {
                    result = new Byte(source.byteValue());
                } else if (reference instanceof Short) {
                    result = new Short(source.shortValue());
                } else if (reference instanceof Integer) {
                    result = new Integer(source.intValue());
                } else if (reference instanceof Long) {
                    result = new Long(source.longValue());
                } else if (reference instanceof Float) {
                    result = new Float(source.floatValue());
                } else if (reference instanceof Double) {
                    result = new Double(source.doubleValue());
                }

                if (result == null)
                    return input;
                else
                    return result;

            } else if (input instanceof String) {
                String value = (String) input;

                // "12" with an Integer specification gives 12, while "1.5" throws inside and
                // yields null.
                try {

                    if (specification instanceof Byte) {
                        return new Byte(Byte.parseByte(value));
                    } else if (specification instanceof Short) {
                        return new Short(Short.parseShort(value));
                    } else if (specification instanceof Integer) {
                        return new Integer(Integer.parseInt(value));
                    } else if (specification instanceof Long) {
                        return new Long(Long.parseLong(value));
                    } else if (specification instanceof Float) {
                        return new Float(Float.parseFloat(value));
                    } else if (specification instanceof Double) {
                        return new Double(Double.parseDouble(value));
                    }

                } catch (Throwable t) {
                    return null;
                }
            } else if ((specification instanceof Long) && (input instanceof Date)) {
                // A Date with a Long specification becomes its epoch milliseconds from getTime.
                Date value = (Date) input;
                return new Long(value.getTime());
            }
        }

        // Each non-null bound converts the input to that bound's type. If either conversion fails
        // or is not Comparable, the input is returned unchanged. Otherwise a new Range is built
        // from the converted values, with null for any missing bound.
        if (specification instanceof Range) {
            Range range = (Range) specification;
            Object lower = null;
            Object upper = null;

            if (range.getLowerBound() != null) {
                lower = convert(input, range.getLowerBound());

                if (lower == null)
                    return input;

                if (!(lower instanceof Comparable))
                    return input;
            }

            if (range.getUpperBound() != null) {
                upper = convert(input, range.getUpperBound());

                if (upper == null)
                    return input;

                if (!(upper instanceof Comparable))
                    return input;
            }

            return new Range(null, (Comparable) lower, true, (Comparable) upper, true);
        }

        // A DateTime input gives its Date. Any other input is parsed from its toString, and a
        // failure gives null.
        if (specification instanceof Date) {
            if (input instanceof DateTime) {
                DateTime value = (DateTime) input;
                return value.getDate();
            } else {
                try {
                    return DateType.parseDateDefault(input.toString());
                } catch (Throwable t) {
                    return null;
                }
            }
        }

        if ((specification instanceof DateTime) && (input instanceof Date)) {
            Date value = (Date) input;
            return new DateTime(value, true, true);
        }

        // A Number becomes a one-element id from its longValue, and a String is parsed, giving
        // null on failure. Any other input falls through and ends as null.
        if (specification instanceof HierarchicalId) {
            if (input instanceof Number) {
                Number value = (Number) input;
                return new HierarchicalId(new long[]{value.longValue()});
            }
            if (input instanceof String) {
                String value = (String) input;

                try {
                    return HierarchicalId.parse(value);
                } catch (Throwable t) {
                    return null;
                }
            }
        }

        if (specification instanceof Boolean) {
            try {
                String str = input.toString();
                // Any input is read through its toString by parseBooleanOrFalse.
                return new Boolean(BooleanType.parseBooleanOrFalse(str));
            } catch (Throwable t) {
                return null;
            }
        }

        // Null here covers both failed and unsupported combinations, so callers cannot tell them
        // apart.
        return null;
    }

}
