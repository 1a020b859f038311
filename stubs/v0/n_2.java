/*
 * Stand-in for the media player library's codec info; a is the decoder name.
 */
package v0;

public final class n_2 {
    public final String a;

    public n_2(String a) {
        this.a = a;
    }
}
