/*
 * Stand-in for the media player library's Format: only the fields PlaybackErrorTelemetry reads.
 * n is the sample MIME type.
 */
package androidx.media3.common;

public final class Format {
    public final String n;
    public final String codecs;
    public final int width;
    public final int height;
    public final float frameRate;

    public Format(String n, String codecs, int width, int height, float frameRate) {
        this.n = n;
        this.codecs = codecs;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
