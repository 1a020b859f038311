/*
 * Stand-in for the media player library's decoder failure, with the codec info.
 */
package androidx.media3.exoplayer.mediacodec;

public final class MediaCodecDecoderException extends Exception {
    public final MediaCodecInfo codecInfo;

    public MediaCodecDecoderException(String message, Throwable cause, MediaCodecInfo codecInfo) {
        super(message, cause);
        this.codecInfo = codecInfo;
    }
}
