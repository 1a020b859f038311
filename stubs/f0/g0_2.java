/*
 * Stand-in for the media player library's playback exception; a is its error code.
 */
package f0;

public class g0_2 extends Exception {
    public final int a;

    public g0_2(String message, Throwable cause, int a) {
        super(message, cause);
        this.a = a;
    }
}
