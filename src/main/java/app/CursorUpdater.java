package app;

import java.awt.Cursor;

/**
 * Runs on the event dispatch thread to set a frame's cursor, then reports busy as true only for
 * the wait cursor.
 */
final class CursorUpdater implements Runnable {
	/**
	 * Constructor
	 * 
	 * @param frame
	 *            the frame to update
	 * @param cursor
	 *            the cursor to set
	 */
	public CursorUpdater(final StatusFrame frame, final Cursor cursor) {
		m_frame = frame;
		m_cursor = cursor;
	}

	/**
	 * Actually do the work on the EDT.
	 */
	public final void run() {
		m_frame.setCursor(m_cursor);
		if (m_cursor.getType() == Cursor.WAIT_CURSOR) 
		{
			m_frame.onBusyChanged(true);
		} else {
			m_frame.onBusyChanged(false);
		}
	}

	private StatusFrame m_frame;

	/**
	 * The cursor to change to during a .run() method.
	 */
	private Cursor m_cursor;
}
