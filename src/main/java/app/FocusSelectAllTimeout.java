/*
 * Selects all text in the owning dialog's timeout field whenever it gains focus, so typing
 * replaces the old value; losing focus does nothing.
 */
package app;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectAllTimeout implements FocusListener {

    private ConfigDialog owner;

    FocusSelectAllTimeout(final ConfigDialog owner) {
        this.owner = owner;
    }

    public final void focusGained(final FocusEvent focusEvent) {
        this.owner.timeoutField.selectAll();
    }

    public final void focusLost(final FocusEvent focusEvent) {}
}
