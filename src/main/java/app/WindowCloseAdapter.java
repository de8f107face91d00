/*
 * Passes its dialog's window-closing event to the static ConfigDialog.onWindowClosing, along with
 * the dialog it was created for.
 */
package app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter {

    private ConfigDialog target;

    WindowCloseAdapter(final ConfigDialog target) {
        this.target = target;
    }

    @Override
    public final void windowClosing(final WindowEvent event) {
        ConfigDialog.onWindowClosing(this.target, event);
    }
}
