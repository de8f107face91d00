/*
 * Holds the process-wide configuration file and its parsed element behind static synchronized
 * methods. Classes such as LogConfig edit the same element that saveConfig later writes back.
 */
package app;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public final class ConfigStore {

    private static ConfigFile configFile;

    private static XmlElement cachedConfig;

    public static synchronized XmlElement getCachedConfig() {
        return ConfigStore.cachedConfig;
    }

    public static synchronized void setConfigFile(final ConfigFile configFile) {
        // getConfig loads the file here, and the stored element is the one ConfigFile keeps
        // returning, so edits to the cached element are what saveConfig writes.
        ConfigStore.cachedConfig = (ConfigStore.configFile = configFile).getConfig();
    }

    public static synchronized void saveConfig() {
        final ConfigFile configFile;
        // Before the first setConfigFile call, saving does nothing.
        if ((configFile = ConfigStore.configFile) == null) {
            return;
        }
        final File file = configFile.file;
        final XmlElement config = configFile.getConfig();
        try {
            // An existing file that cannot be written is skipped quietly. Otherwise parent
            // directories are created and the file is truncated before writing, so a shorter
            // document leaves no stale tail.
            if (!file.exists() || file.canWrite()) {
                file.getParentFile().mkdirs();
                final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                try {
                    randomAccessFile.setLength(0L);
                    // UTF-8, as ConfigFile reads it, so that no character loses its high byte.
                    randomAccessFile.write(config.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    randomAccessFile.close();
                }
            }
        } catch (Throwable t) {
            System.err.println(String.format("Failed to write configuration to file %s: %s", new Object[] { file, t }));
        }
    }
}
