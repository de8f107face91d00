/*
 * Keeps the logging directory and enabled flag as static state. The values are read once, on
 * demand, from the "logging" element of the ConfigStore element. getDirectory loads them the first
 * time it is called. setEnabled and configure change the state, then apply rewrites the "logging"
 * element, saves the configuration and calls each registered ChangeListener.
 */
package app;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class LogConfig {

    private static File directory;

    private static boolean enabled;

    private static boolean loaded;

    private static List listeners;

    private static File directoryOverride;

    /**
     * Without a directory, logging counts as off whatever the flag says.
     */
    public static boolean isEnabled() {
        if (LogConfig.directory == null) {
            return false;
        }
        return LogConfig.enabled;
    }

    public static String getDirectoryPath() {
        if (getDirectory() != null) {
            return getDirectory().getAbsolutePath();
        }
        return "";
    }

    public static File getDirectory() {
        if (!LogConfig.loaded) {
            try {
                final XmlElement cachedConfig = ConfigStore.getCachedConfig();
                final XmlElement logging;
                // When the cached configuration has no "logging" element, directory and flag keep
                // their current values.
                if ((logging = cachedConfig.resolvePath("logging", false)) != null) {
                    final String path;
                    if ((path = logging.selectText("directory")) == null) {
                        LogConfig.directory = null;
                    } else {
                        LogConfig.directory = new File(path);
                    }
                    LogConfig.enabled = logging.selectBoolean("enabled", false);
                }
            } finally {
                // The values are marked loaded even if reading throws, so a failed read is not
                // retried and later calls return the current field.
                LogConfig.loaded = true;
            }
        }
        return LogConfig.directory;
    }

    public static void setDirectoryOverride(final File directoryOverride) {
        LogConfig.directoryOverride = directoryOverride;
    }

    public static File getDirectoryOverride() {
        return LogConfig.directoryOverride;
    }

    /**
     * Nothing changes when the value is the same, or when logging is flagged on with no directory.
     * Otherwise the new flag is saved and the listeners are told.
     */
    public static void setEnabled(final boolean enabled) throws FileNotFoundException {
        if (LogConfig.enabled != enabled) {
            if (LogConfig.enabled && LogConfig.directory == null) {
                return;
            }
            LogConfig.enabled = enabled;
            apply();
        }
    }

    /**
     * Sets both values unconditionally and saves them, even when they equal the current ones.
     */
    public static void configure(final File directory, final boolean enabled) throws FileNotFoundException {
        LogConfig.directory = directory;
        LogConfig.enabled = enabled;
        apply();
    }

    public static void addListener(final ChangeListener changeListener) {
        if (LogConfig.listeners == null) {
            LogConfig.listeners = new ArrayList();
        }
        // Listeners are kept in registration order, and a listener already present by equals is
        // not added twice.
        if (!LogConfig.listeners.contains(changeListener)) {
            LogConfig.listeners.add(changeListener);
        }
    }

    // Replaces the "logging" element of the configuration, saves it and notifies the listeners.
    private static void apply() throws FileNotFoundException {
        final XmlElement cachedConfig = ConfigStore.getCachedConfig();
        final XmlElement old;
        if ((old = cachedConfig.resolvePath("logging", false)) != null) {
            ConfigStore.getCachedConfig().removeChild(old);
        }
        final XmlElement logging = new XmlElement("logging");
        ConfigStore.getCachedConfig().addChild(logging);
        // With no directory the saved "logging" element is empty, so the enabled flag is not
        // persisted either.
        if (LogConfig.directory != null) {
            logging.addChild(new XmlElement("directory", LogConfig.directory.getAbsolutePath()));
            logging.addChild(new XmlElement("enabled", Boolean.toString(LogConfig.enabled)));
        }
        ConfigStore.saveConfig();
        if (LogConfig.listeners != null) {
            final Iterator iterator = LogConfig.listeners.iterator();
            // A listener that throws ends the loop, so later listeners are not called for that
            // change; the configuration is already saved by then.
            while (iterator.hasNext()) {
                ((ChangeListener) iterator.next()).onConfigChanged();
            }
        }
    }

    static {
        LogConfig.loaded = false;
        LogConfig.listeners = null;
    }
}
