/*
 * Stand-in for the media player library's codec renderer: only its decoder initialization
 * failure, with the codec info.
 */
package androidx.media3.exoplayer.mediacodec;

public abstract class MediaCodecRenderer {
    public static final class DecoderInitializationException extends Exception {
        public final MediaCodecInfo codecInfo;

        public DecoderInitializationException(String message, Throwable cause,
                MediaCodecInfo codecInfo) {
            super(message, cause);
            this.codecInfo = codecInfo;
        }
    }
}
