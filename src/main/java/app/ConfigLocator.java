/*
 * Resolves configuration file locations under one directory: the "arcitecta.config" system
 * property when it is set, otherwise ".Arcitecta" in the user's home directory.
 */
package app;

import java.io.File;

public final class ConfigLocator {

    public final File fileIn(final String s) {
        return new File(configDir(), s);
    }

    public final ConfigFile propertiesFor(final String s) {
        // A null name gives "properties.xml" and "key-store" gives "key-store-properties.xml".
        // Each call returns a new ConfigFile with its own cache.
        final File file = new File(configDir(), s == null ? "properties.xml" : String.format("%s-properties.xml", s));
        return new ConfigFile(file);
    }

    private static File configDir() {
        final String property;
        File file;
        if ((property = System.getProperty("arcitecta.config")) == null) {
            final File home = new File(System.getProperty("user.home"));
            file = new File(home, ".Arcitecta");
        } else {
            file = new File(property);
        }
        return file;
    }
}
