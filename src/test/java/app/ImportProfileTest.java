/*
 * Exercises the import-profile language end to end: SAMPLE and smaller inline profiles are written
 * to a JUnit temporary directory, loaded with Profile.load, then either inspected through
 * findProfile and findConstruct or walked over a small file tree by FileSystemCompiler. Each walk
 * hands consumed items to a Recorder, which keeps every item's bytes and ConsumeOptions under a
 * slash-separated relative name, so assertions compare sorted key lists and read zip entries back.
 * The dry-run test goes through ImportCommand instead and checks its returned count and log lines.
 * The last test calls matchers and helpers directly with explicit arguments.
 */
package app;

import arc.file.matching.FileSystemCompiler;
import arc.file.matching.parser.ExSyntaxError;
import arc.function.NamedFunction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.jupiter.api.Assertions.*;

/** Profiles (the sample of the gap list), matching, metadata and the dry run of the import. */
class ImportProfileTest {
	/**
	 * In the text block each pair of backslashes becomes one, so the png name pattern reaches the
	 * profile text with two backslashes before the dot. Over sampleTree, junk matches notes.txt~
	 * but does not consume it, other.txt matches no construct, and rawFolder hands raw/data.bin to
	 * the nested raw profile.
	 */
	static final String SAMPLE = """
		/* Sample import profile: the language as ProfileCompiler parses it. */
		profile sample {
		  profile raw {                                  /* reached by "switch to profile raw" */
		    construct anything {
		      match { file is file }
		      encapsulation type "application/octet-stream"
		    }
		  }
		  construct junk {
		    match { file name pattern ".*~" or file extension "tmp" }
		    consume no
		  }
		  construct dicomSeries {
		    match { directory contains file "DICOMDIR" }
		    encapsulate as archive level 6
		    logical type "dicom/series"
		    encapsulation type "application/zip"
		    consume yes
		  }
		  construct tiffWithSidecar {
		    match { group { file extension "tif" optional file extension "xml" } }
		    metadata {
		      merge documents
		      content { extension "xml" { case sensitive known type } }
		    }
		    logical type "image/tiff-set"
		  }
		  construct png {
		    match { file contains bytes 89504e47 at 0 and file depth <= 3 }
		    metadata {
		      file name {
		        pattern "([a-z]+)_([0-9]{8})\\\\.png" {
		          separation xml "<img><site>{1:upper}</site><date>{2:date(yyyyMMdd)}</date></img>"
		          known type
		        }
		      }
		      literal { xml "<source><tool>import</tool></source>" { known type } }
		    }
		    encapsulation type "image/png"
		    consumer {
		      service "my.image.import"
		      arguments "<store>images</store>"
		      add "name" value at "." as "asset-name"
		      add "meta" element at "."
		    }
		  }
		  construct rawFolder {
		    match { file name "raw" and file is directory }
		    switch to profile raw
		  }
		}
		""";

	/**
	 * Content of every .png file in these tests, also imported statically by ImportServerTest;
	 * recorded and stored content is compared against it byte for byte.
	 */
	static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0};

	/**
	 * A non-static field, so JUnit supplies a fresh directory for each test method and files from
	 * one test never reach another.
	 */
	@TempDir
	Path dir;

	/**
	 * Parent directories are created first so nested paths such as pics/a.tif work; an existing
	 * file is overwritten, which lets tests reuse names like sample.profile.
	 */
	static File write(Path root, String path, byte[] content) throws IOException {
		Path p = root.resolve(path);
		Files.createDirectories(p.getParent());
		return Files.write(p, content).toFile();
	}

	/**
	 * getBytes uses the platform default charset; the test content here is ASCII.
	 */
	static File write(Path root, String path, String content) throws IOException {
		return write(root, path, content.getBytes());
	}

	/** The sample tree: 5 items to import, 2 entries to leave. */
	static Path sampleTree(Path root) throws IOException {
		// Expected outcome: the png file, pics/a (a.tif and a.xml grouped), pics/b (the xml is
		// optional), raw/data.bin and the series directory are consumed; notes.txt~ and other.txt
		// are not.
		write(root, "site_20240131.png", PNG);
		write(root, "pics/a.tif", "tif a");
		write(root, "pics/a.xml", "<doc><x>1</x></doc>");
		write(root, "pics/b.tif", "tif b");
		write(root, "notes.txt~", "junk");
		write(root, "other.txt", "matches nothing");
		write(root, "raw/data.bin", "raw");
		write(root, "series/DICOMDIR", "dir");
		write(root, "series/img1", "img");
		return root;
	}

	/** Records each consumed item and its content. */
	static final class Recorder implements Consumer {
		/**
		 * TreeMap keeps names sorted, so keySet can be compared directly to an alphabetical
		 * List.of.
		 */
		final Map<String, byte[]> items = new TreeMap<>();
		final Map<String, ConsumeOptions> options = new TreeMap<>();

		/**
		 * Options are stored as soon as consume is called, but bytes only when the sink is closed,
		 * so an item appears in items only after its content is fully written.
		 */
		public OutputSink consume(Construct construct, String filename, ConsumeOptions o) {
			String name = filename.replace(File.separatorChar, '/');
			options.put(name, o);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			return new OutputSink() {
				public OutputStream openStream() { return out; }
				public void flush() { }
				public void close() { items.put(name, out.toByteArray()); }
				public void closeRequest() { }
				public void dispatch() { }
			};
		}

		List<String> zipEntries(String item) throws IOException {
			List<String> names = new ArrayList<>();
			// The item must already be in items; its bytes are read as a zip and the entry names
			// returned in archive order.
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(items.get(item)));
			for (ZipEntry e; (e = zip.getNextEntry()) != null; ) names.add(e.getName());
			return names;
		}
	}

	/**
	 * Walks all roots with the profile and returns the Recorder that received every consumed item.
	 */
	static Recorder run(Profile profile, File... roots) throws Exception {
		Recorder r = new Recorder();
		new FileSystemCompiler(profile, roots).run(r, true, true);
		return r;
	}

	@Test
	void profilesParseAndSyntaxErrorsAreReportedAtTheBadToken() throws Throwable {
		Profile p = Profile.load(write(dir, "sample.profile", SAMPLE));
		assertNotNull(p.findProfile("raw"));
		assertEquals("my.image.import", p.findConstruct("png").service.name);
		assertEquals(6, p.findConstruct("dicomSeries").archiveLevel);

		// "@" opens line 9: reported there, not on line 8 where the last good token is.
		String broken = SAMPLE.replace("  construct junk {", "@ construct junk {");
		ExSyntaxError e = assertThrows(ExSyntaxError.class, () -> Profile.load(write(dir, "broken.profile", broken)));
		assertTrue(e.getMessage().contains("[line: 9, column: 1]"), e.getMessage());

		// String escapes: \\u0041 and \\101 are 'A', and the character after each is kept.
		Profile q = Profile.load(write(dir, "escapes.profile",
			"profile e { construct c { match { file is file } logical type \"a\\u0041bc x\\101yz\" } }"));
		// Both escapes decode to A and the following characters stay, giving aAbc and xAyz.
		assertEquals("aAbc xAyz", q.findConstruct("c").logicalType);
	}

	@Test
	void dryRunOfTheSampleCountsAndLogsEachItemByConstruct() throws Throwable {
		Path tree = sampleTree(dir.resolve("tree"));
		File profile = write(dir, "sample.profile", SAMPLE);
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// With no server connection, -count and -log make execute return the item count as text
		// and write a Consume line per item to the log stream.
		String result = new ImportCommand(new SessionBoundAction(null)).execute(null, "import",
			new String[] {"-count", "-log", "-profile=" + profile, tree.toString()}, new PrintStream(log, true));
		assertEquals("5", result);
		// Separators are normalised so the expected paths hold on Windows too.
		String text = log.toString().replace(File.separatorChar, '/');
		assertTrue(text.contains("Consume: site_20240131.png [construct: png, logical: false"), text);
		// The tif and its xml sidecar form one logical item named without extension, and the
		// sidecar's root element is listed as its metadata.
		assertTrue(text.contains("Consume: pics/a [construct: tiffWithSidecar, logical: true, encapsulation: true, metadata: [doc]]"), text);
		assertTrue(text.contains("Consume: raw/data.bin [construct: anything"), text);
		// Files left by junk or matched by nothing never appear in the log.
		assertFalse(text.contains("notes.txt~") || text.contains("other.txt"), text);

		// The same walk, with the content of each item and the metadata the profile gives.
		Profile sample = Profile.load(profile);
		Recorder r = run(sample, tree.toFile());
		// The series directory is one item, packed by dicomSeries rather than walked file by file.
		assertEquals(List.of("pics/a", "pics/b", "raw/data.bin", "series", "site_20240131.png"), new ArrayList<>(r.items.keySet()));
		assertEquals(List.of("a.tif", "a.xml"), r.zipEntries("pics/a"));
		assertEquals(List.of("DICOMDIR", "img1"), r.zipEntries("series"));
		assertEquals("dicom/series", r.options.get("series").logicalType);
		// This type comes from the nested raw profile's construct, proving the switch took effect.
		assertEquals("application/octet-stream", r.options.get("raw/data.bin").encapsulationType);
		assertArrayEquals(PNG, r.items.get("site_20240131.png"));
		// Metadata is read from the construct after the walk: the name pattern captures site, and
		// the upper modifier yields SITE.
		String meta = sample.findConstruct("png").metadata.entries.toString();
		assertTrue(meta.contains("<site>SITE</site>") && meta.contains("<tool>import</tool>"), meta);
	}

	@Test
	void matchersGroupsAndSidecarsFollowTheProfile() throws Throwable {
		Profile p = Profile.load(write(dir, "t.profile", """
			profile t {
			  construct anywhere { match { file contains text "HELLO" } }
			  construct window { match { file contains text "XY" between 2 and 10 } }
			  construct pair {
			    match { group ignore case { file extension "tif" file extension "xml" } }
			  }
			  construct sidecar {
			    match { file extension "dat" }
			    metadata { content { extension "meta" { depth 1 known type } } }
			  }
			}
			"""));
		Path tree = dir.resolve("tree");
		// HELLO sits after 600 characters, still found by a match with no window; mid.txt has XY
		// at offset 2, inside 2 to 10, and late.txt at offset 12, outside it.
		write(tree, "far.txt", "x".repeat(600) + "HELLO");
		write(tree, "mid.txt", "abXYcdefgh");
		write(tree, "late.txt", "abcdefghijklXY");
		write(tree, "A.tif", "tif");
		write(tree, "a.xml", "<x/>");
		write(tree, "s.dat", "data");
		write(tree, "sub/s.meta", "<found/>");
		Recorder r = run(p, tree.toFile());
		// A.tif and a.xml group as A despite the case difference, and A sorts before lower-case
		// names; sub/s.meta is only a sidecar, not an item.
		assertEquals(List.of("A", "far.txt", "mid.txt", "s.dat"), new ArrayList<>(r.items.keySet()));
		assertEquals(List.of("A.tif", "a.xml"), r.zipEntries("A"));
		// depth 1 lets the sidecar content be found one directory below s.dat.
		assertEquals("[<found/>]", p.findConstruct("sidecar").metadata.entries.toString().replace(" ", ""));
	}

	@Test
	void unknownReferencesOptionalNameGroupsAndRepeatedBytesMatch() throws Throwable {
		// ref names a construct that does not exist, and the walk expects x.ref to be left rather
		// than the load to fail.
		Profile p = Profile.load(write(dir, "r.profile", """
			profile r {
			  construct ref { match { file extension "ref" and construct nosuch } }
			  construct ab { match { file contains text "ab" } }
			  construct named {
			    match { file extension "png" }
			    metadata { file name { pattern "([a-z]+)(_[0-9]+)?\\\\.png" { separation xml "<img><site>{1}</site><n>{2}</n></img>" known type } } }
			  }
			}
			"""));
		Path tree = dir.resolve("tree");
		// In aab the first a starts a partial match that fails on the second a; the match must
		// restart there to find ab.
		write(tree, "aab.txt", "aab");
		write(tree, "site.png", PNG);
		write(tree, "x.ref", "r");
		Recorder r = run(p, tree.toFile());
		assertEquals(List.of("aab.txt", "site.png"), new ArrayList<>(r.items.keySet()));
		String meta = p.findConstruct("named").metadata.entries.toString();
		// The optional second group is absent in site.png, yet the first group still fills the
		// site element.
		assertTrue(meta.contains("<site>site</site>"), meta);
	}

	@Test
	void matchersAndHelpersUseTheirArguments() throws Throwable {
		File file = write(dir, "f.txt", "x");
		File folder = dir.toFile();
		// Each matcher receives a null first argument and a number, and all three are expected to
		// answer false even where the name alone would fit.
		assertFalse(new ExactNameMatch(null, 1, folder.getName()).matches(null, new FileSlot(folder)));
		assertFalse(new RegexNameMatch(null, 2, "f.*").matches(null, new FileSlot(file)));
		assertFalse(new AllOfMatch(null, List.of(new ExactNameMatch(null, 3, "g.txt")), null).matches(null, new FileSlot(file)));
		// Only ';' splits the values; '&' stays inside the second one.
		assertEquals(List.of("a", "b&c"), new ArrayList<>(TransformerLoader.splitValues("a;b&c", ';')));
		// With a two-character separator, the result's name is c, the part after the last
		// separator.
		assertEquals("c", PathUtils.splitOnSeparator("a::b::c", "::", true).name);
		CharStream chars = new CharStream(new StringReader("x"), 5, 3);
		chars.BeginToken();
		assertEquals(5, chars.getBeginLine());
		assertEquals(3, chars.getBeginColumn());
		assertTrue(new arc.function.ExSyntaxError().getMessage().contains("Syntax error in Function"));
		// toString appends an empty argument list to the function's name.
		assertEquals("f()", new NamedFunction() { public String getName() { return "f"; } }.toString());
	}
}
