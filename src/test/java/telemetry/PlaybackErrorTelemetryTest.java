/*
 * Checks the static helpers of PlaybackErrorTelemetry. errorAttributes turns a playback failure
 * and its cause chain into raw keys. filterNativeErrorAttributes renames the keys it accepts,
 * drops the others and stamps an id, a time and a state. baseAttributes reports the engine, OS and
 * device. Other tests cover format fields, the factory, reflection failures, bit positions, JSON
 * conversion and truncation.
 */
package telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.MediaCodec;
import android.net.Uri;
import android.os.Build;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer.DecoderInitializationException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import u3.d_2;

/**
 * Robolectric supplies Uri parsing, Build fields through ShadowBuild and captured log output
 * through ShadowLog, which these tests use.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackErrorTelemetryTest {
    /**
     * The host is fixed, so only the path ending varies between calls. The resource_role checks
     * depend on that ending.
     */
    private static InvalidResponseCodeException httpError(int status, String path, Throwable cause) {
        return new InvalidResponseCodeException("bad status", cause, status,
                new DataSpec(Uri.parse("https://media.test" + path)));
    }

    /**
     * A plain PlaybackException carries no renderer type or format, so only the keys taken from
     * the cause chain and the code's name vary with the argument. The wrapper itself never appears
     * in the cause string.
     */
    private static LinkedHashMap attributesOfCause(Throwable cause) {
        return PlaybackErrorTelemetry.errorAttributes(new PlaybackException("failed", cause, 4003));
    }

    // errorAttributes

    @Test
    public void errorAttributesCollectsRendererDecoderAndHttpDetailsThatTheFilterKeeps() {
        Format format = new Format("video/avc", "avc1.64001f", 1920, 1080, 29.97f);
        Throwable causes = new DecoderInitializationException("init",
                httpError(404, "/live/index.m3u8", null), new MediaCodecInfo("c2.android.avc.decoder"));
        LinkedHashMap raw = PlaybackErrorTelemetry.errorAttributes(
                new ExoPlaybackException("renderer", causes, 4003, 1, format, 4));

        // Code 4003 is expected to be named under exo and also kept as a number under errorCode.
        assertEquals("ERROR_CODE_DECODING_FAILED", raw.get("exo"));
        assertEquals(4003, raw.get("errorCode"));
        // Names run from outermost to innermost and are joined by ">".
        assertEquals("DecoderInitializationException>InvalidResponseCodeException", raw.get("cause"));
        assertEquals(404, raw.get("http"));

        // After filtering, none of the raw keys exo, errorCode, http or cause survive. Their
        // values reappear as native_error_code, http_status and cause_0, cause_1.
        LinkedHashMap filtered = PlaybackErrorTelemetry.filterNativeErrorAttributes(raw);
        assertEquals("ERROR_CODE_DECODING_FAILED", filtered.get("native_error_code"));
        assertEquals(404, filtered.get("http_status"));
        // The playlist path ends in .m3u8, which yields the manifest role.
        assertEquals("manifest", filtered.get("resource_role"));
        assertEquals("c2.android.avc.decoder", filtered.get("decoder"));
        assertEquals("observed", filtered.get("decoder_state"));
        assertEquals(1, filtered.get("native_error_type"));
        assertEquals(4, filtered.get("format_support"));
        assertEquals("video:avc", filtered.get("media_mime"));
        assertEquals(1920, filtered.get("video_width"));
        assertEquals("DecoderInitializationException", filtered.get("cause_0"));
        assertEquals("InvalidResponseCodeException", filtered.get("cause_1"));
        assertEquals("exoplayer", filtered.get("engine"));
        for (String rawKey : new String[] {"exo", "errorCode", "http", "cause"}) {
            assertFalse(rawKey, filtered.containsKey(rawKey));
        }
    }

    @Test
    public void errorCodesOutsideTheSwitchAreNamedOrDroppedByTheFilter() {
        // -100 is negative and 1000000 is large, yet both get a result. Each is named or labelled
        // rather than rejected by errorAttributes.
        assertEquals("ERROR_CODE_DISCONNECTED",
                PlaybackErrorTelemetry.errorAttributes(new PlaybackException("x", null, -100))
                        .get("exo"));
        LinkedHashMap custom =
                PlaybackErrorTelemetry.errorAttributes(new PlaybackException("x", null, 1000000));
        LinkedHashMap invalid =
                PlaybackErrorTelemetry.errorAttributes(new PlaybackException("x", null, 4007));
        assertEquals("custom error code", custom.get("exo"));
        assertEquals("invalid error code", invalid.get("exo"));
        // The labels "custom error code" and "invalid error code" are not accepted by the filter,
        // so native_error_code is missing rather than carrying the label.
        assertFalse(PlaybackErrorTelemetry.filterNativeErrorAttributes(custom).containsKey("native_error_code"));
        assertFalse(PlaybackErrorTelemetry.filterNativeErrorAttributes(invalid).containsKey("native_error_code"));
    }

    @Test
    public void rendererFailureWithoutFormatHasErrorTypeButNoFormatFields() {
        // Type 2 reaches the raw map under native_error_type directly. The null format suppresses
        // format_support even though 3 was passed, so support is reported only next to a format.
        LinkedHashMap raw = PlaybackErrorTelemetry.errorAttributes(
                new ExoPlaybackException("x", null, 4001, 2, null, 3));
        assertEquals(2, raw.get("native_error_type"));
        assertFalse(raw.containsKey("format_support"));
        assertFalse(raw.containsKey("media_mime"));
    }

    @Test
    public void codecExceptionInTheChainAddsCodecFields() throws Exception {
        // The constructor is hidden in the SDK; action code 2 marks the failure recoverable.
        Constructor<MediaCodec.CodecException> constructor = MediaCodec.CodecException.class
                .getDeclaredConstructor(int.class, int.class, String.class);
        constructor.setAccessible(true);
        MediaCodec.CodecException codecException = constructor.newInstance(-5, 2, "codec failed");
        LinkedHashMap raw = attributesOfCause(codecException);

        // The cause string holds only the simple class name, not the package.
        assertEquals("CodecException", raw.get("cause"));
        assertEquals(-5, raw.get("codec_error_code"));
        assertEquals(true, raw.get("codec_recoverable"));
        // With action code 2, recoverable is true and transient is false.
        assertEquals(false, raw.get("codec_transient"));
        assertNotNull(codecException.getDiagnosticInfo());
        assertEquals(codecException.getDiagnosticInfo(), raw.get("codec_diagnostic"));
    }

    @Test
    public void onlyOmxOrC2DecoderNamesAreObserved() {
        // A name starting with "OMX." is kept here and one starting with "c2." in the first test.
        // A name with neither prefix is dropped while decoder_state is still set.
        LinkedHashMap omx = attributesOfCause(
                new MediaCodecDecoderException("decode", null, new MediaCodecInfo("OMX.google.h264.decoder")));
        assertEquals("OMX.google.h264.decoder", omx.get("decoder"));
        assertEquals("observed", omx.get("decoder_state"));

        LinkedHashMap other = attributesOfCause(
                new MediaCodecDecoderException("decode", null, new MediaCodecInfo("software.h264.decoder")));
        assertFalse(other.containsKey("decoder"));
        assertEquals("not_observed", other.get("decoder_state"));
    }

    @Test
    public void httpPathEndingSetsResourceRole() {
        // An upper-case ".M3U8" still gives manifest, so the ending is matched without regard to
        // case.
        assertEquals("manifest", attributesOfCause(httpError(403, "/LIVE/INDEX.M3U8", null)).get("resource_role"));
        assertEquals("fragment", attributesOfCause(httpError(404, "/seg/001.m4s", null)).get("resource_role"));
        assertEquals("key", attributesOfCause(httpError(401, "/k/1.key", null)).get("resource_role"));
        // A path with no recognised ending keeps the status under http but adds no resource_role.
        LinkedHashMap none = attributesOfCause(httpError(500, "/video.mp4", null));
        assertEquals(500, none.get("http"));
        assertFalse(none.containsKey("resource_role"));
    }

    @Test
    public void causeChainStopsAtFiveLevelsAndIsAbsentWithoutCauses() {
        Throwable chain = null;
        // Each pass wraps the previous exception, giving seven nested levels below the
        // PlaybackException.
        for (int i = 0; i < 7; i++) {
            chain = new IllegalStateException("level " + i, chain);
        }
        String cause = (String) attributesOfCause(chain).get("cause");
        // Seven levels are cut to five names.
        assertEquals(5, cause.split(">").length);

        // With no cause at all, the cause key is left out rather than set to an empty string. The
        // filter then emits no cause_0.
        LinkedHashMap noCause = attributesOfCause(null);
        assertFalse(noCause.containsKey("cause"));
        assertFalse(PlaybackErrorTelemetry.filterNativeErrorAttributes(noCause).containsKey("cause_0"));
    }

    // filterNativeErrorAttributes

    @Test
    public void filterKeepsOnlyListedKeysWithSafeValues() {
        LinkedHashMap<String, Object> raw = new LinkedHashMap<>();
        raw.put("codec", "avc1");
        // "Out of memory" is rejected as a decoder value even though decoder is a kept key.
        raw.put("decoder", "Out of memory");
        // video_id is not a key the filter keeps.
        raw.put("video_id", "abc");
        // A string "404" yields no http_status, while the integer 404 in the first test does.
        raw.put("http", "404");
        LinkedHashMap filtered = PlaybackErrorTelemetry.filterNativeErrorAttributes(raw);
        assertEquals("avc1", filtered.get("codec"));
        assertFalse(filtered.containsKey("decoder"));
        assertFalse(filtered.containsKey("video_id"));
        assertFalse(filtered.containsKey("http_status"));
    }

    @Test
    public void rejectedMiddleCauseLeavesAGapInTheIndexes() {
        LinkedHashMap<String, Object> raw = new LinkedHashMap<>();
        // The middle segment "Bad Name" is dropped, and the others keep their split positions.
        // "CodecException" becomes cause_0, "Bad Name" is skipped, and "IllegalStateException"
        // lands at cause_2, not cause_1.
        raw.put("cause", "CodecException>Bad Name>IllegalStateException");
        LinkedHashMap filtered = PlaybackErrorTelemetry.filterNativeErrorAttributes(raw);
        assertEquals("CodecException", filtered.get("cause_0"));
        assertFalse(filtered.containsKey("cause_1"));
        assertEquals("IllegalStateException", filtered.get("cause_2"));
    }

    @Test
    public void filterStampsIdTimeAndStateOnAnEmptyInput() {
        // An empty map still gets exactly three keys: a random UUID, a timestamp as a Long, and a
        // fixed evidence state.
        LinkedHashMap filtered = PlaybackErrorTelemetry.filterNativeErrorAttributes(new LinkedHashMap());
        assertEquals(3, filtered.size());
        // fromString throws if error_id is not a valid UUID, which fails the test.
        UUID.fromString((String) filtered.get("error_id"));
        assertTrue(filtered.get("native_error_at_ms") instanceof Long);
        assertEquals("native_error_callback", filtered.get("evidence_state"));
    }

    // baseAttributes

    @Test
    public void baseAttributesReportEngineOsAndDevice() {
        // The space in "Pixel 7" is expected to become an underscore in device_model.
        ShadowBuild.setModel("Pixel 7");
        LinkedHashMap attrs = PlaybackErrorTelemetry.baseAttributes();
        assertEquals("exoplayer", attrs.get("engine"));
        assertEquals("1.9.2", attrs.get("engine_version"));
        assertEquals(Integer.toString(Build.VERSION.SDK_INT), attrs.get("os_version"));
        assertEquals("Pixel_7", attrs.get("device_model"));
        assertEquals("reported", attrs.get("device_model_state"));
        // Base attributes always carry decoder_state "not_observed". errorAttributes sets
        // "observed" only when it finds a matching decoder name.
        assertEquals("not_observed", attrs.get("decoder_state"));
    }

    @Test
    public void emptyOrOverlongModelIsNotExposed() {
        // The cases are an empty model and a model of 65 characters. Neither is reported, and
        // device_model_state explains why.
        for (String model : new String[] {"", new String(new char[65]).replace('\0', 'x')}) {
            ShadowBuild.setModel(model);
            LinkedHashMap attrs = PlaybackErrorTelemetry.baseAttributes();
            assertFalse(attrs.containsKey("device_model"));
            assertEquals("not_exposed", attrs.get("device_model_state"));
        }
    }

    // putFormatAttributes

    @Test
    public void putFormatAttributesAddsCheckedFields() {
        LinkedHashMap map = new LinkedHashMap();
        // "video/avc" is expected as "video:avc", and 29.97 fps as 29970 thousandths.
        PlaybackErrorTelemetry.putFormatAttributes(map, new Format("video/avc", "avc1.64001f", 1280, 720, 29.97f));
        assertEquals("video:avc", map.get("media_mime"));
        assertEquals("avc1.64001f", map.get("codec"));
        assertEquals(29970, map.get("frame_rate_milli"));
        assertEquals(1280, map.get("video_width"));
        assertEquals(720, map.get("video_height"));
    }

    @Test
    public void putFormatAttributesLeavesOutFailedFields() {
        LinkedHashMap map = new LinkedHashMap();
        // A null format adds nothing and does not throw.
        PlaybackErrorTelemetry.putFormatAttributes(map, null);
        assertTrue(map.isEmpty());
        // This format has an unrecognised mime type, a width of -1 and a NaN frame rate. Each
        // fails its own check and is left out, so only video_height 720 remains. The codec string
        // "xyz1.2" is also dropped.
        PlaybackErrorTelemetry.putFormatAttributes(map, new Format("text/vtt", "xyz1.2", -1, 720, Float.NaN));
        assertEquals(Collections.singletonMap("video_height", 720), map);
    }

    // create, handleReflectionFailure, typeIndex

    @Test
    public void createBuildsForOrientationZeroOrOneOnly() {
        // The second argument decides the outcome: 0 and 1 build an instance, while 2 returns null
        // instead of throwing. The params object is an empty class with no members.
        assertNotNull(PlaybackErrorTelemetry.create(new d_2(), 0));
        assertNotNull(PlaybackErrorTelemetry.create(new d_2(), 1));
        assertNull(PlaybackErrorTelemetry.create(new d_2(), 2));
    }

    @Test
    public void unreachableMethodIsLoggedAndTheCallReturns() {
        // A missing method is not thrown. It is logged under the Trace tag and the call returns
        // normally.
        PlaybackErrorTelemetry.handleReflectionFailure("beginSection", new NoSuchMethodException());
        assertEquals("Unable to call beginSection via reflection",
                ShadowLog.getLogsForTag("Trace").get(0).msg);
    }

    @Test
    public void failureInsideTheInvokedMethodIsRethrown() {
        IllegalStateException unchecked = new IllegalStateException();
        try {
            // An unchecked failure from the invoked method comes back as the same instance.
            PlaybackErrorTelemetry.handleReflectionFailure("m", new InvocationTargetException(unchecked));
            fail();
        } catch (RuntimeException e) {
            assertSame(unchecked, e);
        }
        IOException checked = new IOException();
        try {
            // A checked failure is wrapped in a RuntimeException with the original as its cause.
            PlaybackErrorTelemetry.handleReflectionFailure("m", new InvocationTargetException(checked));
            fail();
        } catch (RuntimeException e) {
            assertSame(checked, e.getCause());
        }
    }

    @Test
    public void typeIndexGivesBitPositionAndZeroForCombinedFlags() {
        // 64 is 1 << 6, so its index is 6. 3 has two bits set, so it maps to 0.
        assertEquals(6, PlaybackErrorTelemetry.typeIndex(64));
        assertEquals(0, PlaybackErrorTelemetry.typeIndex(3));
    }

    // JSON and truncate

    @Test
    public void jsonTreeBecomesMapsAndLists() throws Exception {
        // The JSON covers key order, a nested object, an array holding a boolean, an object and
        // null, an empty array, and a null value.
        JSONObject json = new JSONObject("{\"z\":1,\"a\":{\"y\":[true,{\"k\":\"v\"},null]},\"m\":[],\"n\":null}");
        LinkedHashMap map = PlaybackErrorTelemetry.jsonObjectToMap(json);
        // Keys come out in their JSON order, z, a, m, n, not sorted.
        assertEquals(Arrays.asList("z", "a", "m", "n"), new ArrayList<>(map.keySet()));
        assertEquals(1, map.get("z"));
        List inner = (List) ((Map) map.get("a")).get("y");
        assertEquals(Arrays.asList(true, Collections.singletonMap("k", "v"), null), inner);
        assertEquals(Collections.emptyList(), map.get("m"));
        // JSON null becomes Java null, but the key stays present.
        assertTrue(map.containsKey("n"));
        assertNull(map.get("n"));
    }

    @Test
    public void truncateCapsAt127AndKeepsShortStrings() {
        String longValue = new String(new char[200]).replace('\0', 'a');
        // A 200-character string is cut to its first 127 characters.
        assertEquals(longValue.substring(0, 127), PlaybackErrorTelemetry.truncate(longValue));
        String shortValue = "short";
        // A string within the limit is returned as the same instance, not as a copy.
        assertSame(shortValue, PlaybackErrorTelemetry.truncate(shortValue));
    }
}
