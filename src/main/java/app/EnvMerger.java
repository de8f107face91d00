package app;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins environment settings of the form "key=value".
 */
public final class EnvMerger {
    /**
     * The entries of a then b, where an entry of b replaces the entry of a with the same key.
     * Null when both are null.
     */
    public static String[] merge(String[] a, String[] b) {
        if (a == null && b == null) return null;
        List list = new ArrayList();
        if (a != null) list.addAll(List.of(a));
        if (b != null) {
            for (int i = 0; i < b.length; i++) {
                String key = b[i].split("=", 2)[0] + "=";
                list.removeIf(e -> ((String) e).startsWith(key));
                list.add(b[i]);
            }
        }
        return (String[]) list.toArray(new String[list.size()]);
    }
}
