/*
 * Selects all text in the owning dialog's address field whenever it gains focus, so typing
 * replaces the old value; losing focus does nothing.
 */
package app;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectAllAddress implements FocusListener {

    private ConfigDialog owner;

    FocusSelectAllAddress(final ConfigDialog owner) {
        this.owner = owner;
    }

    public final void focusGained(final FocusEvent focusEvent) {
        this.owner.addressField.selectAll();
    }

    public final void focusLost(final FocusEvent focusEvent) {}
}
