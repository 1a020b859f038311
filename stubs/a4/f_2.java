/*
 * Stand-in for a string helper of the Kotlin runtime: joins a text and a number.
 */
package a4;

public final class f_2 {
    private f_2() {
    }

    // Returns the text followed by the number, for example ("cause_", 2) gives "cause_2".
    public static String i(String text, int number) {
        return text + number;
    }
}
