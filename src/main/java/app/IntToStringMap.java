package app;

import java.util.HashMap;

/**
 * A map from int keys to strings; null for keys it does not hold.
 */
public class IntToStringMap {

    private final HashMap map;

    public IntToStringMap(int capacity) {
        map = new HashMap(capacity);
    }

    public void put(int key, String value) {
        map.put(key, value);
    }

    public String get(int key) {
        return (String) map.get(key);
    }
}
