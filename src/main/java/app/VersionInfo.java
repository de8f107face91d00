package app;

import java.io.InputStream;
import java.util.Properties;

/**
 * The build's version details, read once from the resource the build fills in
 * (/arc/mf/aterm/version.properties).
 */
public final class VersionInfo {

    private static VersionInfo instance;

    private final Properties properties = new Properties();

    private VersionInfo() {
        // A missing or unreadable resource leaves every key absent.
        try (InputStream in = VersionInfo.class.getResourceAsStream("/arc/mf/aterm/version.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (Throwable t) {
        }
    }

    public static synchronized VersionInfo instance() {
        if (instance == null) {
            instance = new VersionInfo();
        }
        return instance;
    }

    /**
     * Returns null when the key is absent.
     */
    public String get(String key) {
        return properties.getProperty(key);
    }
}
