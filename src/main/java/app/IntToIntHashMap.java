package app;

import java.util.HashMap;

/**
 * An IntToIntMap that answers the default value for keys it does not hold.
 */
public class IntToIntHashMap implements IntToIntMap {

    private final HashMap map;
    private int defaultValue = 0;

    public IntToIntHashMap(int capacity) {
        map = new HashMap(capacity);
    }

    public void setDefaultValue(int value) {
        defaultValue = value;
    }

    public void put(int key, int value) {
        map.put(key, value);
    }

    public int get(int key) {
        Integer value = (Integer) map.get(key);
        return value == null ? defaultValue : value;
    }
}
