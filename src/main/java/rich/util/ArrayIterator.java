package rich.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Implements an {@link Iterator} over a given {@link Object}[] array.
  * Java arrays do not implement the {@link java.util.Collection} interface,
  * and thus no support for iterators and other utility methods.  This
  * iterator implements the {@link Iterator} interface over an
  * {@link Object}[] array.
  *
  * @see java.util.Collections
  * @see rich.util.SetOperations
  */

public class ArrayIterator implements Iterator {
  /** The internal Object[] array.
    */
  
  private final Object[] theArray;

  /** The index into the array, the position of the next element to be
    * returned.  The iterator is thread unsafe, so an integer will
    * suffice.
    * @see #next
    * @see #remove
    */
  
  private int idx = 0;

  /** Instantiates an {@link Iterator} over a given array
    * @param theArray the array to iterate over.
    */

  public ArrayIterator(Object[] theArray) {
    // The array is held, not copied, so later changes to it show through this iterator.
    this.theArray = theArray;
  }

  /** Predicate indicating whether there is still further elements.
    * @return true if the underlying array has further elements, else false.
    */

  public boolean hasNext() {
    // Once idx reaches the length, hasNext stays false; an empty array yields nothing.
    if (idx < theArray.length)
      return true;
    else
      return false;
  }

  /** Returns the next element of this {@link Iterator}.
    * Throws {@link NoSuchElementException} if there are no more elements.  There's a convenience
    * {@link #hasNext} predicate guarding against this.
    * @return the next element in this iteration
    * @throws NoSuchElementException if no further elements may be returned.
    * @see #idx
    */

  public Object next() {
    if (!hasNext())
      throw new NoSuchElementException();
    // Post-increment returns the current slot, then moves idx past it.
    return theArray[idx++];
  }

  /** Returns the next element of this {@link Iterator}, <em>without</em>
    * advancing the internal pointer.
    * @return the next element in this iteration
    * @throws NoSuchElementException if no further elements.
    * @see #idx
    */

  public Object peek() {
    if (!hasNext())
      throw new NoSuchElementException();
    // Same bounds check as next, but idx is left unchanged, so repeated peeks return the same
    // element.
    return theArray[idx];
  }

  /** The underlying array is unmodifiable, therefore this operation is
    * unsupported.
    * @throws UnsupportedOperationException always
    */

  public void remove() {
    throw new UnsupportedOperationException();
  }
}
