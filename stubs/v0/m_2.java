/*
 * Stand-in for the media player library's decoder initialization failure; a is the codec info.
 */
package v0;

public final class m_2 extends Exception {
    public final n_2 a;

    public m_2(String message, Throwable cause, n_2 a) {
        super(message, cause);
        this.a = a;
    }
}
