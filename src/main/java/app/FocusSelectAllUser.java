/*
 * Selects all text in the owning dialog's user field whenever it gains focus, so typing replaces
 * the old value; losing focus does nothing.
 */
package app;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusSelectAllUser implements FocusListener {

    private ConfigDialog owner;

    FocusSelectAllUser(final ConfigDialog owner) {
        this.owner = owner;
    }

    public final void focusGained(final FocusEvent focusEvent) {
        this.owner.userField.selectAll();
    }

    public final void focusLost(final FocusEvent focusEvent) {}
}
