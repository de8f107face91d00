package app;

import arc.file.matching.FileSystemCompiler;

import java.io.File;
import java.util.List;
import java.util.Vector;

/**
 * Matches a file name against an extension, ignoring case.
 */
public final class ExtensionMatcher extends FileMatcher {

	/**
	 * Constructor. Reference the extension text.
	 */
	public ExtensionMatcher(final String name, final String extension) {
		super(null);
		m_extension = new Vector(1);
		// Stored lower-cased with a leading dot, so "TXT" matches "notes.txt" but not "mytxt".
		m_extension.add("." + extension.toLowerCase());
	}

	/**
	 * Return true if match.
	 */
	public final boolean match(final FileSystemCompiler compiler, final FileSource source) {

		final File file = source.getFile(0);
		// Only the file's name is checked, lower-cased so the comparison ignores case.
		final String name = file.getName().toLowerCase();

		for (int i = 0; i < m_extension.size(); ++i) 
		{
			if (name.endsWith((String) m_extension.get(i))) 
			{
				return (true);
			}
		}
		return (false);
		
	}

	/**
	 * The extensions to match, each with a leading dot and in lower case.
	 */
	private List m_extension;
}
