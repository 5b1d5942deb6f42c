package rich.util;

import java.util.Iterator;
import java.util.Set;

/** A class containing static methods for operating on {@link Set}s.
  */

public abstract class SetOperations {
  /** Finds an element in the intersection of two {@link Set}s of
    * {@link Object}s.
    * @param set1 the first Set
    * @param set2 the second Set
    * @return an Object from this intersection, or {@code null} if
    * the Sets are disjoint.
    */

  public static Object getElementFromIntersection(Set set1, Set set2) {
    Set temp;
    // The smaller set is iterated so fewer contains calls are made on the larger one.
    if (set2.size() < set1.size()) {
      temp = set1;
      set1 = set2;
      set2 = temp;
    }
    Iterator it = set1.iterator();
    while (it.hasNext()) {
      Object element = it.next();
      if (set2.contains(element)) {
        // Returns the first match in set1's iteration order, not a specific element.
        return element;
      }
    }
    return null;
  }

}
