/*
 * Stand-in for the media player library's codec info, with the decoder name.
 */
package androidx.media3.exoplayer.mediacodec;

public final class MediaCodecInfo {
    public final String name;

    public MediaCodecInfo(String name) {
        this.name = name;
    }
}
