/*
 * Builds one nested player failure, passes it through errorAttributes and then
 * filterNativeErrorAttributes, and prints both maps next to baseAttributes so the raw keys and
 * their filtered forms can be compared by eye. Nothing is asserted.
 */
package telemetry;

import android.net.Uri;

import androidx.media3.common.Format;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/*
 * Example, run under Robolectric with: mvn -B test -Dtest=PlaybackErrorTelemetryExample
 * A renderer failure whose causes hold a decoder failure and an HTTP 404 for a playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackErrorTelemetryExample {
    @Test
    public void printAttributes() {
        // The 404 sits at the bottom of the chain, below the decoder failure, so the cause string
        // lists the decoder exception first and the HTTP error second.
        InvalidResponseCodeException notFound = new InvalidResponseCodeException(
                "Response code: 404", null, 404,
                new DataSpec(Uri.parse("https://cdn.example/live/index.m3u8")));
        MediaCodecDecoderException decoderFailure = new MediaCodecDecoderException(
                "Decoder failed", notFound, new MediaCodecInfo("c2.android.avc.decoder"));
        Format format = new Format("video/avc", "avc1.64001f", 1920, 1080, 29.97f);
        // The decoder failure is the direct cause, so the outer exception's own class does not
        // appear among the cause names.
        ExoPlaybackException failure =
                new ExoPlaybackException("Renderer error", decoderFailure, 4003, 1, format, 4);

        // The same raw map goes to the filter, so the last two printed lines show one failure
        // before and after renaming and dropping keys.
        LinkedHashMap raw = PlaybackErrorTelemetry.errorAttributes(failure);
        System.out.println("baseAttributes: " + PlaybackErrorTelemetry.baseAttributes());
        System.out.println("errorAttributes: " + raw);
        System.out.println("filterNativeErrorAttributes: " + PlaybackErrorTelemetry.filterNativeErrorAttributes(raw));
    }
}
