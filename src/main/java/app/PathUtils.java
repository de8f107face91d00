/*
 * Offers static helpers to join, split and normalize path strings, plus a progress listener whose
 * advanceBy checks the compiler for termination before forwarding the count; its other callbacks
 * do nothing.
 */
package app;

import arc.file.matching.FileSystemCompiler;

import java.util.Stack;
import java.util.StringTokenizer;

/**
 *  Path utilities.
 *
 */

public class PathUtils implements ProgressListener {
  /**
   * Set only by the one-argument constructor; advanceBy dereferences it, so it needs an instance
   * built with a compiler.
   */
  private FileSystemCompiler compiler;

  public PathUtils(FileSystemCompiler compiler) {
    this.compiler = compiler;
  }

  public final void onProgress(int files, long bytes) { }

  public final void onFileDone(int files, long bytes) { }

  public final void onStart() { }

  public final void onFinish() { }

  public final void advanceBy(long files) throws FileSystemCompiler.ExTerminated {
    // Checking before forwarding means that once the compiler is terminated, the next call throws
    // ExTerminated and records no further progress.
    if (compiler.isTerminated())
      throw new FileSystemCompiler.ExTerminated();
    FileSystemCompiler.advanceProgress(compiler, files);
  }

  public PathUtils() { }

  /** Appends a filename or directory path to another path. Inserts a separator character when needed. */
  public static String joinPath(String a, String b, String separator) {
    String result;
    // Example with "/": ("a","b"), ("a/","/b") and ("a","/b") all give "a/b"; a null or empty side
    // returns the other side unchanged, so two nulls give null.
    if ((b == null) || (b.length() == 0))
      result = a;
    else if ((a == null) || (a.length() == 0))
      result = b;
    else {
      if (a.endsWith(separator)) {
        if (b.startsWith(separator))
          result = a + b.substring(separator.length());
        else
          result = a + b;
      } else {
        if (b.startsWith(separator))
          result = a + b;
        else
          result = a + separator + b;
      }
    }
    return result;
  }

  public static PathParts splitOnSeparator(String path, String separator, boolean caseSensitive) {
    // Trim trailing separators
    while (path.endsWith(separator))
      path = path.substring(0, path.length() - separator.length());

    // Split
    PathParts parts = new PathParts();
    // Example with "/": "/usr/lib/" trims to "/usr/lib", giving parent "/usr" and name "lib";
    // "/usr" gives a null parent since the separator sits at index 0; "/" gives both null.
    if (path.length() == 0)
      parts.parent = parts.name = null;
    else {
      int lastSep = path.lastIndexOf(separator);
      if (lastSep == ((-1))) {
        parts.parent = null;
        parts.name = path;
      } else {
        if (lastSep == 0)
          parts.parent = null;
        else
          parts.parent = path.substring(0, lastSep);
        parts.name = path.substring(lastSep + separator.length());
      }
    }
    return parts;
  }

  public static PathParts splitPath(String path, final char separator, final boolean caseSensitive) {
    // Always splits on '/'
    PathParts parts = new PathParts();
    // Unlike splitOnSeparator this accepts null; "a//b/" trims to "a//b" and splits at the last
    // slash into parent "a/" and name "b".
    if ((path == null) || (path.length() == 0) || ((path.length() == 1) && (path.charAt(0) == '/')))
      parts.parent = parts.name = null;
    else {
      // Trim trailing separators
      while ((path.length() > 0) && (path.charAt(path.length() - 1) == '/'))
        path = path.substring(0, path.length() - 1);

      // Split
      if (path.length() == 0)
        parts.parent = parts.name = null;
      else {
        int lastSep = path.lastIndexOf('/');
        if (lastSep == ((-1))) {
          parts.parent = null;
          parts.name = path;
        } else {
          if (lastSep == 0)
            parts.parent = null;
          else
            parts.parent = path.substring(0, lastSep);
          parts.name = path.substring(lastSep + 1);
        }
      }
    }
    return parts;
  }

  /**
   *  Condenses //, ./, and dir/.. constructs found in the path.
   *
   *  @param p is the path to normalize.
   *  @param delim is the path separator character.
   *  @param thisDir represents the current directory.
   *  @param parentDir represents the parent directory.
   */
  public static String normalizePath(String p, String delim, String thisDir, String parentDir) {
    try {
      if (p.equals(delim))
        return delim;

      CharBuffer buf = BufferFactory.acquire(p.length());
      try {
        if (p.startsWith(delim))
          buf.append(delim);
        // StringTokenizer treats each character of delim as a delimiter and never returns empty
        // tokens, which collapses "//"; with thisDir null no token is special, otherwise matching
        // ignores case.
        StringTokenizer words = new StringTokenizer(p, delim);
        Stack stack = new Stack();
        while (words.hasMoreTokens()) {
          String word = words.nextToken();
          if (thisDir != null) {
            if (word.length() > 0 && !word.equalsIgnoreCase(thisDir)) {
              // Example: "/a/./b/../c/" with "." and ".." leaves the stack [a, c] and returns
              // "/a/c/"; "../x" pops an empty stack and throws.
              if (word.equalsIgnoreCase(parentDir))
                if (!stack.empty())
                  stack.pop();
                else
                  throw new Exception("Too many '" + parentDir + "' encountered in path: '" + p + "'");
              else
                stack.push(word);
            }
          } else if (word.length() > 0)
            stack.push(word);
        }
        String w;
        for (int i = 0; i < stack.size(); i++) {
          w = (String)stack.get(i);
          if (i > 0)
            buf.append(delim);
          buf.append(w);
        }
        if (p.endsWith(delim))
          buf.append(delim);
        return buf.toString();
      }
      finally {
        // The result string is built before the buffer is released, and this block releases it on
        // the throwing path too.
        BufferFactory.release(buf);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }
}
