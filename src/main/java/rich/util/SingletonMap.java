package rich.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Implements a singleton map.  No new elements can be added, since it
  * is implicitly immutable.  The map is also its own single
  * {@link java.util.Map.Entry}.
  */

public class SingletonMap implements Map, Map.Entry {
  /** The key to this singleton map.
    */
  
  private Object from;

  /** The codomain value of the singleton map.
    */
  
  private Object to;

  /**
   * Both key and value may be null, but containsKey, containsValue and get then call equals on
   * their argument.
   */
  public SingletonMap(Object from, Object to) {
    this.from = from;

    this.to = to;
  }

  /** Returns the size of this particular singleton map.
    */

  public int size() {
    return 1;
  }

  public boolean isEmpty() {
    return false;
  }

  public boolean containsKey(Object key) {
    // A null argument throws NullPointerException rather than returning false.
    return key.equals(from);
  }

  public boolean containsValue(Object value) {
    return value.equals(to);
  }

  public Object get(Object key) {
    if (!key.equals(from))
      return null;

    return to;
  }

  public Object put(Object key, Object value) {
    throw new UnsupportedOperationException("Cannot add elements to a singleton map.");
  }

  public Object remove(Object key) {
    throw new UnsupportedOperationException("Singleton map is immutable.");
  }

  public void putAll(Map m) {
    throw new UnsupportedOperationException("Singleton map is immutable.");
  }

  public void clear() {
    throw new UnsupportedOperationException("Singleton map is immutable.");
  }

  /**
   * Returns a fresh mutable copy; changing it does not affect this map.
   */
  public Set keySet() {
    HashSet hs = new HashSet(1);
    hs.add(from);

    return hs;
  }

  public Collection values() {
    ArrayList al = new ArrayList(1);
    al.add(to);

    return al;
  }

  /**
   * The map is its own entry, so getKey and getValue on that entry read from and to.
   */
  public Set entrySet() {
    HashSet hs = new HashSet(1);
    hs.add(this);

    return hs;
  }

  public Object getKey() {
    return from;
  }

  public Object getValue() {
    return to;
  }

  public Object setValue(Object value) {
    throw new UnsupportedOperationException("Singleton map is immutable.");
  }
}
