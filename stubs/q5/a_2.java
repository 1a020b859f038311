/*
 * Stand-in for the Kotlin runtime's int range iterator. Its fields are public and mutable
 * because callers step it by hand: a is the step, b the last value, l whether a value is left
 * and m the next value.
 */
package q5;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class a_2 implements Iterator<Integer> {
    public int a;
    public int b;
    public boolean l;
    public int m;

    public a_2(int first, int last, int step) {
        a = step;
        b = last;
        l = step > 0 ? first <= last : first >= last;
        m = l ? first : last;
    }

    @Override
    public boolean hasNext() {
        return l;
    }

    @Override
    public Integer next() {
        int value = m;
        if (value == b) {
            if (!l) {
                throw new NoSuchElementException();
            }
            l = false;
        } else {
            m += a;
        }
        return value;
    }
}
