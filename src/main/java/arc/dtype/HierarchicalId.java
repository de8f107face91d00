package arc.dtype;

/**
 * A hierarchical identifier of the form N.N.N, of any depth.
 */
public final class HierarchicalId implements Comparable
{
    private final long[] parts;

    public HierarchicalId(long[] parts) {
        this.parts = parts;
    }

    /**
     * Throws NumberFormatException for text that is not of the form N.N.N.
     */
    public static HierarchicalId parse(String s) {
        String[] tokens = s.split("\\.", -1);
        long[] parts = new long[tokens.length];
        for (int i = 0; i < tokens.length; i++)
            parts[i] = Long.parseLong(tokens[i]);
        return new HierarchicalId(parts);
    }

    public static boolean isValid(String s) {
        if (s == null)
            return false;
        try {
            parse(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                sb.append('.');
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /**
     * Element by element; when one id is a prefix of the other, the shorter comes first.
     */
    @Override
    public int compareTo(Object o) {
        long[] other = ((HierarchicalId) o).parts;
        for (int i = 0; i < parts.length && i < other.length; i++)
            if (parts[i] != other[i])
                return Long.compare(parts[i], other[i]);
        return Integer.compare(parts.length, other.length);
    }
}
