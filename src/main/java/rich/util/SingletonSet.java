package rich.util;

import java.util.AbstractSet;
import java.util.Comparator;
import java.util.NoSuchElementException;
import java.util.SortedSet;

/** Implements a {@link SortedSet} with exactly one element.
  *
  * Note that the {@link SingletonSet} can't be empty, since it is constructed
  * with a predefined element.
  */

public class SingletonSet extends AbstractSet implements SortedSet {
  /**
   * Never null, enforced by the constructor, so first and last never return null.
   */
  private final Object o;

  /** Creates an instance of {@link SingletonSet} holding the given {@link Object}.
    *
    * @param o the single element.
    * @throws NullPointerException if {@code o == null}
    */

  public SingletonSet(Object o) {
    if (o == null)
      throw new NullPointerException("o may not be null");
    this.o = o;
  }

  /** Always has a size of exactly 1 element.
    */

  public int size() {
    return 1;
  }

  /** Can't be empty as it is constructed with an element.
    */

  public boolean isEmpty() {
    return false;
  }

  /** Checks whether the given object equals the single element.
    *
    * @return {@code true} exactly when {@code element.equals(o)}
    */

  public boolean contains(Object element) {
    // A null argument throws NullPointerException.
    return element.equals(o);
  }

  /** Generates an inner instance of {@link Iterator} with one element.
    */

  public java.util.Iterator iterator() {
    return new Iterator();
  }

  /** Returns an array of length {@code 1} containing this element.
    * @return an array containing the element.
    */

  public Object[] toArray() {
    return new Object[] {o};
  }

  /** No comparator is used.
    * @return {@code null}.
    */

  public Comparator comparator() {
    return null;
  }

  /** No subset.
    * @return {@code null}.
    */

  public SortedSet subSet(Object from, Object to) {
    // The range views return null rather than a set, so callers must check before use.
    return null;
  }

  /** No headset.
    * @return {@code null}.
    */

  public SortedSet headSet(Object toElement) {
    return null;
  }

  /** And again, no tailset.
    * @return {@code null}.
    */

  public SortedSet tailSet(Object fromElement) {
    return null;
  }

  /** First and last elements are this element.
    * @return the element
    */

  public Object first() {
    return o;
  }

  /** First and last elements are this element.
    * @return the element
    */

  public Object last() {
    return o;
  }

  /** An inner class implementing an {@link java.util.Iterator} over the single element.
    */
  
  private class Iterator implements java.util.Iterator {
    /** Set once the single element has been returned.
      */
    
    private boolean finished = false;

    /** Predicate as to whether the {@link Iterator} can support a further operation.
      */

    public boolean hasNext() {
      return !finished;
    }

    /** Returns the singleton element.
      * @throws NoSuchElementException if already called before.
      * @return the element of this {@link java.util.Iterator#next}
      */

    public Object next() {
      // One element only: the second call throws.
      if (finished)
        throw new NoSuchElementException();
      finished = true;
      return o;
    }

    /** The implicitly unmodifiable {@link java.util.Iterator#remove}.
      * @throws UnsupportedOperationException always.
      */
    
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
