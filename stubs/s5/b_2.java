/*
 * Stand-in for the Kotlin runtime's sequence over an iterator: it hands back that iterator, so
 * the sequence yields the elements in the iterator's own order.
 */
package s5;

import java.util.Iterator;

public final class b_2 implements Iterable {
    private final Iterator iterator;

    public b_2(Iterator iterator) {
        this.iterator = iterator;
    }

    @Override
    public Iterator iterator() {
        return iterator;
    }
}
