/*
 * Collects distinct words whose length lies in the inclusive range into a HashSet created on first
 * use, so getWords returns null until a word is kept.
 */
package app;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

/**
 *  Collects words whose length lies within a given range.
 *
 */

public class WordLengthFilter implements Command {
  int minLength;
  int maxLength;
  Set words;

  public boolean addWord(String word) {
    // Lengths are UTF-16 char counts; out-of-range words are dropped but true is still returned,
    // so tokenizing continues.
    if (word.length() < minLength)
      return true;
    if (word.length() > maxLength)
      return true;
    if (words == null)
      words = new HashSet();
    words.add(word);
    return true;
  }

  public WordLengthFilter(int min, int max) {
    minLength = min;
    maxLength = max;
    words = null;
  }

  public Set getWords() {
    return words;
  }

  private WordLengthFilter() {
  }

  public String execute(Shell shell, String name, String[] args, PrintStream output) throws Shell.ExitHandler.ExExit {
    throw new Shell.ExitHandler.ExExit();
  }
}
