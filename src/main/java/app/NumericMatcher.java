package app;

import arc.file.matching.FileSystemCompiler;

import java.io.File;

/**
 * Compares a numeric value of a file against a given value.
 */
public final class NumericMatcher extends FileMatcher {

	/**
	 * Codes for the constructor's test argument; any other value makes match return false.
	 */
	private static final int TEST_EQUALTO = 1;

	private static final int TEST_GREATERTHAN = 2;

	private static final int TEST_GREATERTHANOREQUALTO = 3;

	private static final int TEST_LESSTHAN = 4;

	private static final int TEST_LESSTHANOREQUALTO = 5;

	/**
	 * Constructor that is called internally to initialize fields.
	 */
	public NumericMatcher(final String name, final int current, final int test) {
		super(null);
		m_current = current;
		m_test = test;
	}

	/**
	 * Return true if match.
	 */
	public final boolean match(final FileSystemCompiler compiler, final FileSource source) {

		/** Given modified numeric retrieve the buffer and compare */
		final File file = source.getFile(0);
		// Compares the file's value against m_current: GREATERTHAN with 100 matches 101, not 100.
		final int value = compiler.getDepth(file);

		/** For EQUALTO test, just return equal to result. */
		boolean flag;

		switch (m_test) {
		case TEST_EQUALTO:

			flag = (value == m_current);
			break;

		case TEST_GREATERTHAN:

			flag = (value > m_current);
			break;

		case TEST_GREATERTHANOREQUALTO:

			flag = (value >= m_current);
			break;

		case TEST_LESSTHAN:

			flag = (value < m_current);
			break;

		case TEST_LESSTHANOREQUALTO:

			flag = (value <= m_current);
			break;

		default:

			flag = false;
			break;
		}
		return (flag);
		
	}

	/**
	 * The value to compare against.
	 */
	private int m_current;

	/**
	 * The comparison to apply, one of the TEST_ constants.
	 */
	private int m_test;
}
