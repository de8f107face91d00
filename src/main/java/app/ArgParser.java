/*
 * Splits a command's arguments into positional ones and named boolean options, then checks the
 * positional count; @SneakyThrows lets the checked Exceptions leave parse without a throws clause.
 * With options [force], the arguments [-force, true, a] set force from "true" and leave the one
 * positional a.
 */
package app;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a command's arguments: between min and max positional ones, and the named boolean options,
 * each written "-name true|false". Null arguments count as none.
 */
public final class ArgParser {

    private final String name;
    private final int min;
    private final int max;
    private final List booleanOptions;

    public ArgParser(String name, int min, int max) {
        this(name, min, max, Collections.EMPTY_LIST);
    }

    public ArgParser(String name, int min, int max, List booleanOptions) {
        this.name = name;
        this.min = min;
        this.max = max;
        this.booleanOptions = booleanOptions;
    }

    @SneakyThrows
    public ParsedArgs parse(String[] args) {
        List<String> positional = new ArrayList<>();
        Map<String, Boolean> options = new HashMap<>();
        for (int i = 0; args != null && i < args.length; i++) {
            String option = args[i].startsWith("-") ? args[i].substring(1) : null;
            // A dash element counts as an option only if its name is listed; an unlisted "-x"
            // stays positional, and a repeated option keeps its last value.
            if (option != null && booleanOptions.contains(option)) {
                // An option given as the last element has no value to read, so parsing fails.
                if (++i == args.length) {
                    throw new Exception(name + ": expected true or false after -" + option);
                }
                options.put(option, BooleanType.parseBooleanOrFalse(args[i]));
            } else {
                positional.add(args[i]);
            }
        }
        // Null args give zero positional arguments, so any min above 0 fails here.
        if (positional.size() < min || positional.size() > max) {
            throw new Exception(name + ": expected " + (min == max ? "" + min : min + " to " + max) + " argument(s), found " + positional.size());
        }
        return new ParsedArgs(positional.toArray(new String[0]), options);
    }
}
