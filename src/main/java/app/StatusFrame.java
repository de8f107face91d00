package app;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Represents a body of defaults for UI forms that include a status toolbar.
 */
public class StatusFrame extends JFrame {

	/**
	 * Called only from CursorUpdater, so only for cursor changes requested off the event dispatch
	 * thread.
	 */
	protected void onBusyChanged(boolean busy) {
	}

	/**
	 * Builds the content panel with a status bar at its bottom.
	 */
	public StatusFrame() {

		// find our default content pane

		Container content;

		content = getContentPane();

		/**
		 * Add a status bar.
		 */
		m_content = new JPanel(new BorderLayout());
		JPanel statusbar;

		statusbar = new JPanel(new GridBagLayout());
		statusbar.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		// BorderLayout.SOUTH stretches the bar to full width, so only the 24-pixel height takes
		// effect.
		statusbar.setPreferredSize(new Dimension(100, 24));

		final GridBagConstraints constraints;

		m_content.add(statusbar, BorderLayout.SOUTH);

		constraints = new GridBagConstraints();

		// set grid constraints

		constraints.weightx = 1;
		// With WEST anchor the label sits at the left edge, vertically centered.
		constraints.weighty = 1;
		constraints.anchor = GridBagConstraints.WEST;

		/**
		 * Add the status label to the status bar.
		 */
		m_status = new JLabel();
		statusbar.add(m_status, constraints);

		// add our master panel to the content

		content.add(m_content);
		m_count = 0;
		m_size = null;
	}

	/**
	 * Calls nest; each must be matched by one hideBusy. Synchronized so the count stays consistent
	 * across threads.
	 */
	public final synchronized void showBusy() {
		if ((m_count++) == 0) 
		{
			// switch to the wait cursor on the first nested call

			applyCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	/**
	 * Restores the default arrow cursor. If you use <code>showBusy()</code>
	 * methods, you must call this method at the end of a process that calls
	 * <code>showBusy()</code>.
	 */
	public final synchronized void hideBusy() {
		// Only the call that brings the count back to zero restores the cursor.
		if ((--m_count) == 0) {
			applyCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * The panel above the status bar, where subclasses put their own components.
	 */
	protected JPanel getContent() {
		return m_content;
	}

	/**
	 * Shows a text in the status bar.
	 */
	public void setStatus(String text) {
		m_status.setText(text);
	}

	/**
	 * Sets the cursor on the event dispatch thread.
	 * 
	 * @param cursor
	 *            the cursor to show
	 */
	private void applyCursor(final Cursor cursor) {
		// Swing components must be changed on the event dispatch thread; other threads queue the
		// change.
		if (SwingUtilities.isEventDispatchThread()) {
			setCursor(cursor);
		} else {
			try {
				SwingUtilities.invokeLater(new CursorUpdater(this, cursor));
			} catch (final Throwable abort) {
			}
		}
	}

	/**
	 * The inside content pane on the frame, which is centered and has a status
	 * bar on it.
	 */
	private JPanel m_content;

	/** Label in the status bar. */
	private JLabel m_status;

	/**
	 * Saved frame size; null when unset.
	 */
	private Dimension m_size;

	/**
	 * Nesting count of showBusy() calls. The cursor changes only on
	 * transitions to and from 0.
	 */
	private int m_count;
}
