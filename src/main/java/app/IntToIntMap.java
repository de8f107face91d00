package app;

/**
 * A map from int keys to int values.
 */
public interface IntToIntMap {
    public void put(int key, int value);
}
