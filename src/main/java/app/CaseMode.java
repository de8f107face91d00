package app;

/**
 * The case a string type applies to its values. The modes are singletons, so identity is equality.
 */
final class CaseMode
{
    private final String name;

    CaseMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
