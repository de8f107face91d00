/*
 * Runs an external program and returns its exit code. exec resolves the command name against a
 * semicolon-separated search path with optional name translations, follows a #! first line by
 * prepending its interpreter and resolving again, and adds JAVA_HOME to the environment. It then
 * starts the process and waits while both output streams are pumped line by line into one
 * PrintStream. The list helpers turn ';'-separated text into the arrays exec takes, and back.
 */
package arc.utils;

import app.ContextThread;
import app.EnvMerger;
import app.LinePrinter;
import app.NamePair;
import app.StreamPump;
import app.Threads;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A tiny class that wraps around Runtime.exec(), but removes the need to pass the full
 * path of the executable, and deals with #! scripts itself.
 */
public final class Exec {

  /**
   * Empty entries are dropped; text with no entries, such as '' or ';;', yields null rather than
   * an empty array.
   */
  public static String[] splitPathList(String path) {
    Vector       paths  = new Vector();
    StringTokenizer tok = new StringTokenizer(path, ";");

    while (tok.hasMoreTokens()) {
      String s = tok.nextToken();
      if (s.length() > 0) paths.add(s);
    }

    if (paths.size() == 0) return null;

    String[] pathArray = new String[paths.size()];

    for (int i=0; i<paths.size(); i++) pathArray[i] = (String) paths.get(i);

    return pathArray;
  }

  /**
   * Inverse of splitPathList: {"a","b"} gives "a;b", and an empty array gives null.
   */
  public static String joinList(String[] list) {
    String s = null;

    for (int i=0; i<list.length; i++) {
      if (s == null) s = list[i];
      else s = s + ";" + list[i];
    }

    return s;
  }

  /**
   * Parses a semicolon separated list of translations of the form 'exe=path;exe=path'.
   */
  public static NamePair[] parseTranslations(String aTranslates) {
    Vector       paths    = new Vector();
    StringTokenizer toks  = new StringTokenizer(aTranslates, ";");

    while (toks.hasMoreTokens()) {
      String s = toks.nextToken();
      if (s.length() > 0) paths.add(s);
    }

    if (paths.size() == 0) return null;

    NamePair[] pathArray = new NamePair[paths.size()];

    // Each spec splits at its first '=', so 'sh=/bin/sh' gives name 'sh' and value '/bin/sh', and
    // a value may itself contain '='.
    for (int i=0; i<paths.size(); i++) {
      String spec = (String) paths.get(i);
      int eqIndex = spec.indexOf('=');
      if (eqIndex == -1) {
        // Thrown unchecked, as this method declares no exceptions.
        throw sneakyThrow(new Exception("Invalid translation '" + aTranslates + "': expected specification of the form 'exe=path;exe=path'"));
      }

      NamePair pair = new NamePair();

      pair.name  = spec.substring(0, eqIndex);
      pair.value = spec.substring(eqIndex + 1);

      pathArray[i] = pair;
    }

    return pathArray;
  }

  public static String[] parseSearchPath(String path) {
    return splitPathList(path);
  }

  public static int exec(PrintStream pwout, String[] searchPath, NamePair[] translations, String[] args, String[] env, File cwd)
      throws ExNoSearchPath, ExNotFound, IOException {
     // The caller's args array can be altered in place, its first element replaced by an absolute
     // path.
     args = resolveExecutable(searchPath, translations, args);

     // The JVM's own java.home is handed to the child as JAVA_HOME.
     String[] addendumEnv = { "JAVA_HOME=" + System.getProperty("java.home") };
     String[] newEnv      = EnvMerger.merge(env, addendumEnv);

     Process   p = Runtime.getRuntime().exec(
         args, 
         newEnv,
         cwd
         );

     return waitAndDrain(p, pwout);
  }
    
  private static String[] resolveExecutable(String[] searchPath, NamePair[] translations, String[] command) 
      throws ExNoSearchPath, ExNotFound, IOException {
    // We see if we can resolve the command into the actual complete, absolute path name.
    File execFile = new File(command[0]);
    
    // A name that already exists relative to the working directory is used as is, with no search
    // or translation.
    if (! execFile.exists() ) {
      execFile = null;
        
      if (searchPath == null) {
        // no searchpath, fail.
        throw new ExNoSearchPath();
      }       
        
      // Translation swaps the name before the lookup; findFile tries the result as a path first,
      // so an entry like 'perl=/usr/bin/perl' hits without scanning.
      String exec = translate(translations, command[0]);

      // Entries are tried in order and the first match wins.
      for (int i=0; i<searchPath.length; i++) {
        if ((execFile = findFile(searchPath[i], exec)) != null) break;
      }
    }
    
    if (execFile != null) {
      // this should be used from now on.
      command[0] = execFile.getAbsolutePath();
      
      // see if it starts with the #! (i.e. 0x23, 0x21)
      InputStream is = new FileInputStream(execFile);
      char[] array = new char[2];
      int  count = 0;
      
      // Reads at most two characters, stopping when available() reports nothing, so a file shorter
      // than two bytes is run as is.
      while (is.available() > 0) {
        array[count++] = (char) is.read();       
        if (count >= array.length) break;
      }
      
      if (count    == array.length && 
          array[0] == '#'          && 
          array[1] == '!' 
          ) 
      {
        StringBuffer buffer = new StringBuffer();
        
        // we have a valid #!, better parse it:
        int c = is.read();
        while (c != -1 && c != '\n' && c != '\r') {
          buffer.append((char) c);
          c = is.read();
        }
        is.close();
        
        // The rest of the first line, trimmed, becomes one argument: '#!/bin/sh' turns [script, a]
        // into ['/bin/sh', '/abs/script', a].
        String newCommand = buffer.toString().trim();
        
        String[] commandArgs = new String[command.length + 1];
        // set as the first argument, the command to execute:
        commandArgs[0] = translate(translations, newCommand);
        // quick dirty array copy:
        for (int i=0; i<command.length; i++) commandArgs[i+1] = command[i];
        
        // The interpreter is resolved the same way, so it may be searched for, translated, or be a
        // #! script itself.
        return resolveExecutable(searchPath, translations, commandArgs);
      }
        
      // no #! line, run as is:
      is.close();
      return command;
    } else {
      throw new ExNotFound(searchPath, command[0]);
    }
  }
    
  private static String translate(NamePair[] translations, String name) {
    if (translations == null) return name;

    for (int i = 0; i < translations.length; i++) {
      if (translations[i].name.equals(name)) return translations[i].value;
    }

    return name;
  }
    
  /**
   * Tries the name as given, then inside the directory, then the first child whose name starts
   * with 'name.', so 'tool' can match 'tool.exe'; which child wins follows listFiles order.
   */
  private static File findFile(String searchPathEntry, String fileName) {
    File tempFile = new File(fileName);
    if (tempFile.exists()) return tempFile;

    File searchPath = new File(searchPathEntry);

    if (! searchPath.isDirectory()) return null;

    tempFile = new File(searchPath, fileName);
    if (! tempFile.exists()) {
      String prefix = fileName + '.';

      File result = null;

      File[] children = searchPath.listFiles();
      if (children == null) return null;

      for (int i = 0; i < children.length; i++) {
        tempFile = children[i];

        if (tempFile.getName().startsWith(prefix)) {
          result = tempFile;
          break;
        }
      }

      if (result == null) { return null; }

        return result;
    } else {
        return tempFile;
    }
  }
  
  private static int waitAndDrain(Process process, PrintStream errorSink) throws IOException {
    // Stays 1 if anything fails before waitFor returns.
    int result = 1;   
    // Closing stdin gives the child end-of-input at once.
    process.getOutputStream().close();
   
   
    InputStream  out = process.getInputStream();
    InputStream  err = process.getErrorStream();
       
    try {
      // Stdout and stderr share one LinePrinter, so both end up in errorSink.
      LinePrinter    lp = new LinePrinter(errorSink);
      StreamPump     sOut = new StreamPump(new BufferedReader(new InputStreamReader(out)), lp);
      StreamPump     sErr = new StreamPump(new BufferedReader(new InputStreamReader(err)), lp);
      ContextThread outThread = Threads.obtain();
      ContextThread errThread = Threads.obtain();
      
      outThread.execute(sOut);
      errThread.execute(sErr);
      
      result = process.waitFor();
      
      // Waiting for both pumps after exit ensures all output is printed before returning.
      sOut.waitUntilDone();
      sErr.waitUntilDone();      
    } catch (Throwable t) {
      // Failures are printed, not thrown; the result is whatever was set, 1 or the exit code.
      if (errorSink != null) {
        t.printStackTrace(errorSink);
      }
    } finally {
      try {
        out.close();
      } catch (Throwable tx) {}
      
      try {
        err.close();
      } catch (Throwable tx) {}
    }
    
    return result;
  }

  /**
   * T is inferred as RuntimeException at the call site, so checked exceptions pass undeclared; it
   * never returns, and callers write 'throw' only to satisfy the compiler.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  public static class ExNoSearchPath extends Exception {
    public ExNoSearchPath() {
      super("No search paths defined.");
    }
  }

  public static class ExNotFound extends Exception {
    public ExNotFound(String[] searchPath, String aExecutable) {
      super("Could not find the external application '" + aExecutable + "' using the path: " + Exec.joinList(searchPath));
    }
  }
}
