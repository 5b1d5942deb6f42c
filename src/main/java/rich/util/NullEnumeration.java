package rich.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An {@link Enumeration} with no elements.
 */
public class NullEnumeration implements Enumeration {

    // Shared instance
    public static final NullEnumeration INSTANCE = new NullEnumeration();

    /**
     * Stateless, so the shared INSTANCE can be used anywhere.
     */
    public boolean hasMoreElements() {
        return false;
    }

    // There is never a next element
    public Object nextElement() {
        throw new NoSuchElementException();
    }
}
