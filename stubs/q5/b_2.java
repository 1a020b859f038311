/*
 * Stand-in for the Kotlin runtime's int range: the values from first to last in steps of step.
 */
package q5;

import java.util.Iterator;

public final class b_2 implements Iterable<Integer> {
    public static final b_2 m = new b_2(1, 0, 1);

    private final int first;
    private final int last;
    private final int step;

    public b_2(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new a_2(first, last, step);
    }
}
