/*
 * Builds key store settings from "key-store-properties.xml" in the configuration directory. It
 * reads the "type", "file" and "password" child elements and uses defaults for any that are
 * absent.
 */
package app;

import java.io.File;

public final class KeyStoreConfig {

    private static final KeyStoreProvider defaultPassword;

    private final ConfigLocator configs;

    public KeyStoreConfig(final ConfigLocator configs) {
        this.configs = configs;
    }

    public final KeyStoreSettings load() {
        final XmlElement config;
        if ((config = this.configs.propertiesFor("key-store").getConfig()) == null) {
            return new KeyStoreSettings(defaultCertsDir(), KeyStoreConfig.defaultPassword);
        }
        final String type = readSetting(config, "type");
        final String fileName;
        // Without a "file" setting, the key store path is the "certs" entry of the configuration
        // directory. A given file name is used as written, relative to the working directory when
        // it is not absolute.
        final File file = (fileName = readSetting(config, "file")) == null ? defaultCertsDir() : new File(fileName);
        final String password;
        // A missing password falls back to the shared provider built once in the static block.
        final KeyStoreProvider passwordProvider = ((password = readSetting(config, "password")) == null) ? KeyStoreConfig.defaultPassword : new CharPassword(password.toCharArray());
        return new KeyStoreSettings(type, file, passwordProvider);
    }

    private File defaultCertsDir() {
        return this.configs.fileIn("certs");
    }

    private static String readSetting(final XmlElement config, final String name) {
        try {
            final XmlElement node;
            if ((node = config.resolvePath(name, false)) == null) {
                return null;
            }
            return node.valueFor(null);
        } catch (Throwable t) {
            // Errors still propagate, but any other failure while reading a setting counts as the
            // setting being absent.
            if (t instanceof Error) {
                throw (Error) t;
            }
            return null;
        }
    }

    static {
        defaultPassword = new CharPassword("password".toCharArray());
    }
}
