package app;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of an archive format.
 */
public final class OptionSet {
  private List<IntOption> options = new ArrayList<>();

  public void add(IntOption option) {
    options.add(option);
  }
}
