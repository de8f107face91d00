package arc.utils;

import app.LruMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * <p>Map that delegates to an LRU map.
 */
public final class LRUCache implements Map {
  
  private LruMap lru;

  /** A cache of at most maxSize entries; the least recently used one goes first. */
  public LRUCache(int maxSize) { lru = new LruMap(this, maxSize); }
  
  @Override
  public final String toString() { return lru.toString(); }
  

  // delegate calls to lru (modified so that views are stable copies).

  public final void clear() { lru.clear(); }

  public final boolean containsKey(Object o) { return lru.containsKey(o); }

  public final boolean containsValue(Object o) { return lru.containsValue(o); }

  /**
   * entrySet and keySet return copies; changing them leaves the cache untouched.
   */
  public final Set entrySet() { return new HashSet(lru.entrySet()); }

  public final Object get(Object o) { return lru.get(o); }

  public final boolean isEmpty() { return lru.isEmpty(); }

  /**
   * TreeSet sorts keys, so they must be mutually Comparable. The order is not recency order.
   */
  public final Set keySet() { return new TreeSet(lru.keySet()); }

  public final Object put(Object aKey, Object aValue) { return lru.put(aKey, aValue); }

  public final void putAll(Map t) { lru.putAll(t); }

  public final Object remove(Object aKey) { return lru.remove(aKey); }

  public final int size() { return lru.size(); }

  /**
   * Unlike the other views, this returns lru's collection directly.
   */
  public final Collection values() { return lru.values(); }

  // Has no effect.
  public static void handleEntry(LRUCache cache, Object aKey, Object aValue) {
  }
  
}
