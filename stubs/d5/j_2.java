/*
 * Stand-in for the Kotlin runtime's collection size helper, used as a starting capacity.
 */
package d5;

import java.util.Collection;

public final class j_2 {
    private j_2() {
    }

    // The size of a Collection, else 10.
    public static int o0(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
