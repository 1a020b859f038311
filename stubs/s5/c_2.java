/*
 * Stand-in for the Kotlin runtime's helper that turns an iterator into a sequence.
 */
package s5;

import java.util.Iterator;

public final class c_2 {
    private c_2() {
    }

    public static b_2 n0(Iterator iterator) {
        return new b_2(iterator);
    }
}
