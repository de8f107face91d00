/*
 * Lists or extracts an arc archive file from the command line. main registers the arc format,
 * checks the arguments, and wraps the file in a SeekableInputStream sized by the file's length. It
 * then either opens the stream through ArchiveRegistry with a filter for the arc type and prints
 * each item's name, or hands the stream to DirectoryExtractor. Any failure prints one error line
 * and exits with status 1.
 */
package arc.archive;

import app.ArcArchiveFormat;
import app.Archive;
import app.ArchiveFilter;
import app.ArchiveItem;
import app.DirectoryExtractor;
import app.SeekableInputStream;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

/**
 * The AAR list and extract tool.
 */
public class aar {
  private static final String TYPE = "application/arc-archive";

  public static void main(String[] args) {
    // Registered here too, so that the tool also runs from this class alone.
    ArchiveRegistry.register(new ArcArchiveFormat());
    // list needs exactly two arguments. extract takes three, or four only when the fourth is
    // "-overwrite", so "extract a.aar out -x" matches neither and prints the usage.
    boolean list = args.length == 2 && args[0].equals("list");
    boolean extract = (args.length == 3 || (args.length == 4 && args[3].equals("-overwrite")))
        && args[0].equals("extract");
    if (!list && !extract) {
      printUsage(System.err);
      System.exit(1);
    }
    File file = new File(args[1]);
    try (SeekableInputStream in = new SeekableInputStream(new FileInputStream(file), file.length())) {
      if (list) {
        Archive archive = ArchiveRegistry.open(in, new ArchiveFilter(TYPE));
        // next returns null after the last item, which ends the loop.
        for (ArchiveItem item = archive.next(false); item != null; item = archive.next(false)) {
          System.out.println(item.getName());
        }
      } else {
        // args.length == 4 here means -overwrite was given, because any other fourth argument was
        // rejected above.
        new DirectoryExtractor(new File(args[2]), args.length == 4, false).writeTo(in, TYPE);
      }
    } catch (Throwable t) {
      // An EOFException is reported as an unexpected end of the named file. Every other throwable
      // shows its own message.
      System.err.println("aar: error: " + (t instanceof EOFException ? "unexpected end of file: " + file : t.getMessage()));
      System.exit(1);
    }
  }

  private static void printUsage(PrintStream ps) {
    ps.println("Usage: aar list <file.aar>");
    ps.println("       aar extract <file.aar> <directory> [-overwrite]");
    ps.println("  list     prints the name of each item (directories end with /)");
    ps.println("  extract  writes the items into the existing directory, keeping existing files");
    ps.println("           unless -overwrite is given");
  }
}
