/*
 * Abstract Runnable base with a static per-thread slot and a static map; toString always returns
 * 'null (id) 0'.
 */
package arc.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Base class for runnable tasks.
 */
public abstract class Task implements Runnable {

  private static ThreadLocal current = new ThreadLocal();

  private static Map            registry;

  static {
    new ThreadLocal();
    registry = new HashMap();
  }


  
  @Override
  public String toString() { return new StringBuilder().append((String) null).append(" (id) ").append(0L).toString(); }
   
}
