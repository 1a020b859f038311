/*
 * Stand-in for the media player library's renderer failure: l is the error type, o the Format
 * being rendered (may be null) and p the format support.
 */
package m0;

import androidx.media3.common.Format;

import f0.g0_2;

public final class j_2 extends g0_2 {
    public final int l;
    public final Format o;
    public final int p;

    public j_2(String message, Throwable cause, int a, int l, Format o, int p) {
        super(message, cause, a);
        this.l = l;
        this.o = o;
        this.p = p;
    }
}
