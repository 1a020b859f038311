/*
 * Stand-in for the media player library's request description; a is the requested Uri.
 */
package k0;

import android.net.Uri;

public final class q_2 {
    public final Uri a;

    public q_2(Uri a) {
        this.a = a;
    }
}
