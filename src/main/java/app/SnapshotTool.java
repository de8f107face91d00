package app;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.stream.Stream;

/**
 * Snapshot of the state of one or more file systems. Each root is walked (links are not followed)
 * and every entry, the root included, gives one line: path, type (dir, file, link or other), size
 * in bytes and modification time (ISO-8601, UTC), separated by tabs. This plainest form is a choice:
 * nothing in the tree gives one.
 */
public final class SnapshotTool {

    public static void run(String[] args) {
        int first = args.length > 0 && args[0].startsWith("-out=") ? 1 : 0;
        if (args.length == first) {
            System.err.println("Usage: snapshot [-out=<file>] <root> [<root> ...]");
            System.err.println("  Writes one line per file or directory under each root: path, type (dir,");
            System.err.println("  file, link or other), size and modification time, separated by tabs, to");
            System.err.println("  standard output or to <file>.");
            System.exit(1);
        }
        try (PrintStream out = first == 0 ? System.out : new PrintStream(new FileOutputStream(args[0].substring(5)), false, "UTF-8")) {
            for (int i = first; i < args.length; i++) {
                try (Stream<Path> walk = Files.walk(Path.of(args[i]))) {
                    for (Path path : (Iterable<Path>) walk::iterator) {
                        BasicFileAttributes a = Files.readAttributes(path, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
                        String type = a.isDirectory() ? "dir" : a.isRegularFile() ? "file" : a.isSymbolicLink() ? "link" : "other";
                        out.println(path + "\t" + type + "\t" + a.size() + "\t" + a.lastModifiedTime());
                    }
                }
            }
        } catch (Throwable t) {
            System.err.println("snapshot: error: " + t);
            System.exit(1);
        }
    }
}
