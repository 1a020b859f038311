/*
 * Stand-in for the media player library's decoder failure; l is the codec info.
 */
package v0;

public final class o extends Exception {
    public final n_2 l;

    public o(String message, Throwable cause, n_2 l) {
        super(message, cause);
        this.l = l;
    }
}
