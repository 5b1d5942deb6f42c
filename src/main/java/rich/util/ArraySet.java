/*
 * A set kept in insertion order in a linked list, with equality by equals; add and get scan the
 * list, so each takes time linear in the size.
 */
package rich.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedList;

public class ArraySet extends AbstractSet {
  private LinkedList elts;

  public ArraySet() {
    super();
    elts = new LinkedList();
  }

  public Iterator iterator() {
    return elts.iterator();
  }

  public int size() {
    return elts.size();
  }

  public boolean add(Object element) {
    if (elts.contains(element))
      return false;
    if (elts.add(element))
      return true;
    else
      return false;
  }

  public boolean remove(Object element) {
    return elts.remove(element);
  }

  /**
   * Returns the stored element equal to o rather than o itself, or null when there is none.
   */
  public Object get(Object o) {
    int i = elts.indexOf(o);
    return i == -1 ? null : elts.get(i);
  }
}
