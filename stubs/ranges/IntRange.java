/*
 * Stand-in for the Kotlin runtime's int range: the values from first to last in steps of step.
 * kotlin.ranges.IntRange keeps its iterator's state private, and jsonValueToObject steps the
 * iterator by hand over its fields, so this range hands out an IntRangeIterator.
 */
package ranges;

import java.util.Iterator;

public final class IntRange implements Iterable<Integer> {
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    private final int first;
    private final int last;
    private final int step;

    public IntRange(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override
    public Iterator<Integer> iterator() {
        return new IntRangeIterator(first, last, step);
    }
}
