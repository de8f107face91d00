/*
 * A string type named "password" that always formats its value as six asterisks and reports no
 * value class.
 */
package app;

public final class PasswordType extends StringType {

    static {
        new PasswordType();
    }

    @Override
    public final String typeName() {
        return "password";
    }

    @Override
    public final String format(Object value) {
        return "******";
    }

    @Override
    public final Class valueClass() {
        return null;
    }

}
