/*
 * Stand-in for the media player library's player failure: its error type, the Format being
 * rendered (may be null) and that format's support.
 */
package androidx.media3.exoplayer;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;

public final class ExoPlaybackException extends PlaybackException {
    public final int type;
    public final Format rendererFormat;
    public final int rendererFormatSupport;

    public ExoPlaybackException(String message, Throwable cause, int errorCode, int type,
            Format rendererFormat, int rendererFormatSupport) {
        super(message, cause, errorCode);
        this.type = type;
        this.rendererFormat = rendererFormat;
        this.rendererFormatSupport = rendererFormatSupport;
    }
}
