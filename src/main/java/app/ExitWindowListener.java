/*
 * Asks, when the frame's close box is pressed, whether to exit the named application. It calls
 * ProcessExit.exit(0) only on Yes; choosing No or dismissing the dialog leaves everything open.
 */
package app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

final class ExitWindowListener extends WindowAdapter {

	ExitWindowListener(final ExitConfirmFrame confirm) {
		super();
		m_confirm = confirm;
	}

	public final void windowClosing(final WindowEvent event) {
		final String message = "Do you wish to exit " + m_confirm.m_appname
				+ "?";
		final String title = "Confirm exit";
		Object options[] = { "Yes", "No" };
		int n;

		// confirm unload action

		n = JOptionPane.showOptionDialog(m_confirm, message, title,
				JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				options, options[1]);

		if (n == JOptionPane.YES_OPTION) {
			ProcessExit.exit(0);
		}
	}

	private ExitConfirmFrame m_confirm;
}
