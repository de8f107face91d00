/*
 * Selects the whole content of the owning dialog's password field each time it gains focus, so new
 * input replaces it; losing focus does nothing.
 */
package app;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectAllPassword implements FocusListener {

    private ConfigDialog owner;

    FocusSelectAllPassword(final ConfigDialog owner) {
        this.owner = owner;
    }

    public final void focusGained(final FocusEvent focusEvent) {
        this.owner.passwordField.selectAll();
    }

    public final void focusLost(final FocusEvent focusEvent) {}
}
