/*
 * Selects all text in the owning dialog's port field whenever it gains focus, so typing replaces
 * the old value; losing focus does nothing.
 */
package app;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectAllPort implements FocusListener {

    private ConfigDialog owner;

    FocusSelectAllPort(final ConfigDialog owner) {
        this.owner = owner;
    }

    public final void focusGained(final FocusEvent focusEvent) {
        this.owner.portField.selectAll();
    }

    public final void focusLost(final FocusEvent focusEvent) {}
}
