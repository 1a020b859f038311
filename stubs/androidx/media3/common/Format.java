/*
 * Stand-in for the media player library's Format: only the fields PlaybackErrorTelemetry reads.
 */
package androidx.media3.common;

public final class Format {
    public final String sampleMimeType;
    public final String codecs;
    public final int width;
    public final int height;
    public final float frameRate;

    public Format(String sampleMimeType, String codecs, int width, int height, float frameRate) {
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }
}
