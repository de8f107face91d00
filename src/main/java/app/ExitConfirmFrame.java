package app;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.WindowConstants;

/**
 * Represents a body of defaults for VM-ending UI forms that terminate the
 * entire JVM.
 */
public class ExitConfirmFrame extends StatusFrame {
	/**
	 * Creates a frame that asks for confirmation before exiting.
	 * 
	 * @param appname
	 *            name shown in the exit prompt
	 */
	public ExitConfirmFrame(final String appname) {
		m_appname = appname;

		// customize close box on the frame

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// DO_NOTHING_ON_CLOSE leaves closing to the listener, which exits only after confirmation.
		addWindowListener(new ExitWindowListener(this));
	}

	/**
	 * Replaces the packed size with half the screen and centers the frame.
	 */
	public void pack() {
		super.pack();

		final Toolkit kit = Toolkit.getDefaultToolkit();
		final Dimension screen = kit.getScreenSize();

		/**
		 * Use half the screen unless a size is given.
		 */
		final Dimension size = null;

		if (size == null) {
			setSize(screen.width / 2, screen.height / 2);
		} else {
			setSize(size);
		}

		/**
		 * Center window on screen.
		 */
		Dimension mysize;

		mysize = getSize();
		// Math.max keeps the top-left corner on screen when the frame is larger than the screen.
		setLocation((Math.max(0, (screen.width - mysize.width) / 2)),
				Math.max(0, (screen.height - mysize.height) / 2));
	}

	/** Application name shown in the exit prompt. */
	String m_appname;
}
