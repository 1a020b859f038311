/*
 * Stand-in for the media player library's bad HTTP status exception: m is the response code and
 * b the request.
 */
package k0;

import java.io.IOException;

public final class u_2 extends IOException {
    public final int m;
    public final q_2 b;

    public u_2(String message, Throwable cause, int m, q_2 b) {
        super(message, cause);
        this.m = m;
        this.b = b;
    }
}
