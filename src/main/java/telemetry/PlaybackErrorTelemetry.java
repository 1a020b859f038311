/*
 * Builds telemetry attribute maps for playback failures, keeping only values that pass an
 * allow-list. errorAttributes turns the numeric code read from an exception into an ERROR_CODE_
 * name and walks up to five causes, collecting codec, decoder and HTTP details under raw keys such
 * as exo, http and cause. putFormatAttributes adds checked media format fields.
 * filterNativeErrorAttributes reads those raw keys, copies only known keys whose values match
 * strict patterns, renames the raw ones and stamps an id and a timestamp. baseAttributes supplies
 * engine, OS and device fields separately, and the remaining static helpers convert org.json
 * trees, cap string length, map bit flags and handle reflection failures.
 */
package telemetry;

import android.graphics.Rect;
import android.media.MediaCodec;
import android.os.Build;
import android.util.Log;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.UUID;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ranges.IntRange;
import ranges.IntRangeIterator;

import u3.d_2;

public final class PlaybackErrorTelemetry {
    /**
     * Written by both baseAttributes and errorAttributes, so the engine and engine_version keys
     * always agree between the two maps.
     */
    private static final String ENGINE = "exoplayer";
    private static final String ENGINE_VERSION = "1.9.2";
    /**
     * Stamped as evidence_state on every map that filterNativeErrorAttributes returns.
     */
    private static final String NATIVE_ERROR_CALLBACK = "native_error_callback";
    public static Boolean supported;
    public static long traceTag;
    public static Method traceMethod;
    public static Method beginTraceMethod;
    public static Method endTraceMethod;

    public PlaybackErrorTelemetry(d_2 params) {
        new Rect();
    }

    /**
     * Orientation values 0 and 1 both build the same instance from params. Any other value calls
     * f2.d_2.e with a message and returns null, so callers must handle a null result.
     */
    public static PlaybackErrorTelemetry create(d_2 params, int orientation) {
        if (orientation != 0) {
            if (orientation != 1) {
                f2.d_2.e("invalid orientation");
                return null;
            }
            return new PlaybackErrorTelemetry(params);
        }
        return new PlaybackErrorTelemetry(params);
    }

    /**
     * Copies only the listed keys, and only when the value is a Number, a Boolean, or a String of
     * 1 to 96 letters, digits or the characters _ . : - (for example "c2.android.avc.decoder"
     * passes, "Out of memory" fails on its spaces). Keys that are not listed, such as errorCode,
     * never reach the result.
     */
    public static LinkedHashMap filterNativeErrorAttributes(LinkedHashMap map) {
        List<String> safeKeys = Arrays.asList(
                "engine", "engine_version", "decoder", "decoder_state", "codec", "media_mime",
                "video_width", "video_height", "frame_rate_milli", "native_error_type",
                "format_support", "resource_role", "codec_diagnostic", "codec_error_code",
                "codec_recoverable", "codec_transient");
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        Iterator<String> it = safeKeys.iterator();
        while (it.hasNext()) {
            String key = it.next();
            // A key that is missing from the input map reads as null, fails every instanceof test
            // and is skipped.
            Object value = map.get(key);
            if (value instanceof Number ||
                    value instanceof Boolean ||
                    (value instanceof String && ((String) value).matches("[a-zA-Z0-9_.:-]{1,96}"))) {
                result.put(key, value);
            }
        }
        // These three keys are not in the allow-list above. They are checked separately and
        // renamed, so raw values never pass through under their original names.
        Object exoCode = map.get("exo");
        Object httpStatus = map.get("http");
        Object causeChain = map.get("cause");
        // A name such as ERROR_CODE_TIMEOUT passes. The fallback strings "custom error code" and
        // "invalid error code" from errorAttributes contain spaces, so unknown codes produce no
        // native_error_code at all.
        if (exoCode instanceof String && ((String) exoCode).matches("ERROR_CODE_[A-Z_]{1,70}")) {
            result.put("native_error_code", exoCode);
        }
        // Only numeric statuses are kept. A status stored as a String is dropped.
        if (httpStatus instanceof Number) {
            result.put("http_status", httpStatus);
        }
        if (causeChain instanceof String) {
            // The chain is split on '>' and at most the first five entries are examined. Each
            // entry keeps its own index, so a rejected middle entry leaves a gap instead of
            // shifting later entries down. For "CodecException>IllegalStateException", index 0
            // holds CodecException and index 1 holds IllegalStateException.
            String[] causeEntries = ((String) causeChain).split(">");
            for (int i = 0; i < Math.min(causeEntries.length, 5); i++) {
                if (causeEntries[i].matches("[a-zA-Z0-9_]{1,80}")) {
                    result.put("cause_" + i, causeEntries[i]);
                }
            }
        }
        // These are added on every call, even when nothing else passed the filter. A fresh random
        // UUID and the wall-clock time mean two filtered copies of the same input never match
        // exactly.
        result.put("error_id", UUID.randomUUID().toString());
        result.put("native_error_at_ms", System.currentTimeMillis());
        result.put("evidence_state", NATIVE_ERROR_CALLBACK);
        return result;
    }

    /**
     * Returns a fresh map on each call. decoder_state starts as not_observed here, and nothing in
     * this method ever changes it.
     */
    public static LinkedHashMap baseAttributes() {
        LinkedHashMap<String, Object> attrs = new LinkedHashMap<>();
        attrs.put("engine", ENGINE);
        attrs.put("engine_version", ENGINE_VERSION);
        attrs.put("os_family", "android");
        // SDK_INT is recorded as a decimal string, for example 34 becomes "34", with
        // os_version_kind naming the scale.
        attrs.put("os_version", Integer.toString(Build.VERSION.SDK_INT));
        attrs.put("os_version_kind", "sdk_int");
        // Every character outside letters, digits and _ . - becomes an underscore, so "Pixel 7" is
        // reported as "Pixel_7". A null model becomes empty.
        String model = Build.MODEL == null ? "" : Build.MODEL.replaceAll("[^a-zA-Z0-9_.-]", "_");
        // An empty model or one longer than 64 characters omits device_model entirely, and
        // device_model_state then records not_exposed instead.
        boolean modelReported = !model.isEmpty() && model.length() <= 64;
        if (modelReported) {
            attrs.put("device_model", model);
        }
        attrs.put("device_model_state", modelReported ? "reported" : "not_exposed");
        attrs.put("decoder_state", "not_observed");
        return attrs;
    }

    /**
     * Adds fields to the caller's map in place and returns nothing. A null format leaves the map
     * unchanged. Each field is written only when it passes its own check, so a partly known format
     * yields a partial set.
     */
    public static void putFormatAttributes(LinkedHashMap map, Format format) {
        if (format == null) {
            return;
        }
        String mimeType = format.sampleMimeType;
        float frameRate = format.frameRate;
        String codecString = format.codecs;
        // Only video/ or audio/ types with a subtype of up to 40 characters are kept. The slash
        // becomes ':' because filterNativeErrorAttributes accepts ':' but not '/', so "video/avc"
        // is stored as "video:avc".
        if (mimeType != null && mimeType.matches("(?:video|audio)/[a-zA-Z0-9.+-]{1,40}")) {
            map.put("media_mime", mimeType.replace('/', ':'));
        }
        // Accepts only known codec string shapes, matched without regard to case. For example
        // "avc1.64001f", "mp4a.40.2", "hvc1.1.6.L93.B0" and "opus" pass, while unknown families,
        // or strings longer than 64 characters, are left out.
        if (codecString != null && codecString.length() <= 64 &&
                codecString.matches("(?i)(?:avc[1-4](?:\\.[0-9a-f]{6})?|(?:hvc1|hev1)(?:\\.[a-c]?\\d{1,3}\\.[0-9a-f]{1,8}\\.[lh]\\d{1,3}(?:\\.[0-9a-f]{1,2}){0,6})?|mp4a(?:\\.[0-9a-f]{2}(?:\\.\\d{1,3})?)?|vp0[89](?:\\.\\d{2}){0,8}|av01(?:\\.[a-z0-9]{1,3}){0,9}|opus|flac|ac-3|ec-3)")) {
            map.put("codec", codecString);
        }
        // The rate is stored as a whole number of thousandths, so 29.97 becomes 29970 and 23.976
        // becomes 23976. Zero, negative, infinite and NaN rates are skipped.
        if (frameRate > 0.0f && !Float.isInfinite(frameRate) && !Float.isNaN(frameRate)) {
            map.put("frame_rate_milli", Math.round(frameRate * 1000.0f));
        }
        int width = format.width;
        int height = format.height;
        // Non-positive dimensions, such as an unset -1, are left out rather than reported.
        if (width > 0) {
            map.put("video_width", width);
        }
        if (height > 0) {
            map.put("video_height", height);
        }
    }

    /**
     * Builds the raw map that filterNativeErrorAttributes later reduces. Keys such as exo,
     * errorCode, http and cause are written here in forms that are not yet filtered.
     */
    public static LinkedHashMap errorAttributes(PlaybackException exception) {
        String exo;
        LinkedHashMap<String, Object> attrs = new LinkedHashMap<>();
        // The error code selects the name. For example 4003 maps to
        // ERROR_CODE_DECODING_FAILED and -100 to ERROR_CODE_DISCONNECTED.
        int code = exception.errorCode;

        if (code != -100) {
            if (code != -6) {
                if (code != -4) {
                    if (code != -3) {
                        if (code != -2) {
                            if (code != 7000) {
                                if (code != 7001) {
                                    switch (code) {
                                        case -110:
                                            exo = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                                            break;
                                        case -109:
                                            exo = "ERROR_CODE_END_OF_PLAYLIST";
                                            break;
                                        case -108:
                                            exo = "ERROR_CODE_SETUP_REQUIRED";
                                            break;
                                        case -107:
                                            exo = "ERROR_CODE_SKIP_LIMIT_REACHED";
                                            break;
                                        case -106:
                                            exo = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                                            break;
                                        case -105:
                                            exo = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                                            break;
                                        case -104:
                                            exo = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                                            break;
                                        case -103:
                                            exo = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                                            break;
                                        case -102:
                                            exo = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                                            break;
                                        default:
                                            switch (code) {
                                                case 1000:
                                                    exo = "ERROR_CODE_UNSPECIFIED";
                                                    break;
                                                case 1001:
                                                    exo = "ERROR_CODE_REMOTE_ERROR";
                                                    break;
                                                case 1002:
                                                    exo = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                                                    break;
                                                case 1003:
                                                    exo = "ERROR_CODE_TIMEOUT";
                                                    break;
                                                case 1004:
                                                    exo = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                                                    break;
                                                default:
                                                    switch (code) {
                                                        case 2000:
                                                            exo = "ERROR_CODE_IO_UNSPECIFIED";
                                                            break;
                                                        case 2001:
                                                            exo = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                                                            break;
                                                        case 2002:
                                                            exo = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                                                            break;
                                                        case 2003:
                                                            exo = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                                                            break;
                                                        case 2004:
                                                            exo = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                                                            break;
                                                        case 2005:
                                                            exo = "ERROR_CODE_IO_FILE_NOT_FOUND";
                                                            break;
                                                        case 2006:
                                                            exo = "ERROR_CODE_IO_NO_PERMISSION";
                                                            break;
                                                        case 2007:
                                                            exo = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                                                            break;
                                                        case 2008:
                                                            exo = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                                                            break;
                                                        default:
                                                            switch (code) {
                                                                case 3001:
                                                                    exo = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                                                                    break;
                                                                case 3002:
                                                                    exo = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                                                                    break;
                                                                case 3003:
                                                                    exo = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                                                                    break;
                                                                case 3004:
                                                                    exo = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                                                                    break;
                                                                default:
                                                                    switch (code) {
                                                                        case 4001:
                                                                            exo = "ERROR_CODE_DECODER_INIT_FAILED";
                                                                            break;
                                                                        case 4002:
                                                                            exo = "ERROR_CODE_DECODER_QUERY_FAILED";
                                                                            break;
                                                                        case 4003:
                                                                            exo = "ERROR_CODE_DECODING_FAILED";
                                                                            break;
                                                                        case 4004:
                                                                            exo = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                                                                            break;
                                                                        case 4005:
                                                                            exo = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                                                                            break;
                                                                        case 4006:
                                                                            exo = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                                                                            break;
                                                                        default:
                                                                            switch (code) {
                                                                                case 5001:
                                                                                    exo = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                                                                                    break;
                                                                                case 5002:
                                                                                    exo = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                                                                                    break;
                                                                                case 5003:
                                                                                    exo = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                                                                                    break;
                                                                                case 5004:
                                                                                    exo = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                                                                                    break;
                                                                                default:
                                                                                    switch (code) {
                                                                                        case 6000:
                                                                                            exo = "ERROR_CODE_DRM_UNSPECIFIED";
                                                                                            break;
                                                                                        case 6001:
                                                                                            exo = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                                                                                            break;
                                                                                        case 6002:
                                                                                            exo = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                                                                                            break;
                                                                                        case 6003:
                                                                                            exo = "ERROR_CODE_DRM_CONTENT_ERROR";
                                                                                            break;
                                                                                        case 6004:
                                                                                            exo = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                                                                                            break;
                                                                                        case 6005:
                                                                                            exo = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                                                                                            break;
                                                                                        case 6006:
                                                                                            exo = "ERROR_CODE_DRM_SYSTEM_ERROR";
                                                                                            break;
                                                                                        case 6007:
                                                                                            exo = "ERROR_CODE_DRM_DEVICE_REVOKED";
                                                                                            break;
                                                                                        case 6008:
                                                                                            exo = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                                                                                            break;
                                                                                        default:
                                                                                            // Codes with no known name fall through every nested
                                                                                            // switch to here. Codes of 1000000 and above are
                                                                                            // labelled "custom error code" and everything else
                                                                                            // "invalid error code", for example 4007 or -1.
                                                                                            exo = code >= 1000000 ? "custom error code" : "invalid error code";
                                                                                            break;
                                                                                    }
                                                                            }
                                                                    }
                                                            }
                                                    }
                                            }
                                    }
                                } else {
                                    exo = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                                }
                            } else {
                                exo = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                            }
                        } else {
                            exo = "ERROR_CODE_INVALID_STATE";
                        }
                    } else {
                        exo = "ERROR_CODE_BAD_VALUE";
                    }
                } else {
                    exo = "ERROR_CODE_PERMISSION_DENIED";
                }
            } else {
                exo = "ERROR_CODE_NOT_SUPPORTED";
            }
        } else {
            exo = "ERROR_CODE_DISCONNECTED";
        }

        attrs.put("exo", exo);
        // The raw integer is kept next to the name. It is not in the filter's allow-list, so it is
        // dropped after filtering.
        attrs.put("errorCode", exception.errorCode);
        attrs.put("engine", ENGINE);
        attrs.put("engine_version", ENGINE_VERSION);
        attrs.put("decoder_state", "not_observed");
        // For an ExoPlaybackException, its type is recorded as native_error_type. Its format support
        // and the format fields are added only when its rendererFormat is non-null.
        if (exception instanceof ExoPlaybackException) {
            ExoPlaybackException renderer = (ExoPlaybackException) exception;
            attrs.put("native_error_type", renderer.type);
            Format format = renderer.rendererFormat;
            if (format != null) {
                attrs.put("format_support", renderer.rendererFormatSupport);
                putFormatAttributes(attrs, format);
            }
        }

        StringBuilder causeBuilder = new StringBuilder();
        Throwable cause = exception.getCause();
        int depth = 0;
        // Follows the cause chain for at most five levels. This limits output length and also ends
        // the loop if a chain refers back to itself. Because keys are overwritten on each level,
        // the deepest matching cause wins for codec, decoder and http values.
        while (cause != null && depth < 5) {
            String decoderName;
            if (causeBuilder.length() > 0) {
                causeBuilder.append('>');
            }
            // Simple class names are joined with '>', which is the separator
            // filterNativeErrorAttributes splits on.
            causeBuilder.append(cause.getClass().getSimpleName());
            if (cause instanceof MediaCodec.CodecException) {
                MediaCodec.CodecException codecEx = (MediaCodec.CodecException) cause;
                // Diagnostic text is kept only when it already fits the filter's token pattern.
                // The numeric code and the recoverable and transient flags are always recorded for
                // a CodecException.
                String diagnostic = codecEx.getDiagnosticInfo();
                if (diagnostic != null && diagnostic.matches("[a-zA-Z0-9_.:-]{1,96}")) {
                    attrs.put("codec_diagnostic", diagnostic);
                }
                attrs.put("codec_error_code", codecEx.getErrorCode());
                attrs.put("codec_recoverable", codecEx.isRecoverable());
                attrs.put("codec_transient", codecEx.isTransient());
            }

            // Reads the decoder name from the codec info held by either a
            // DecoderInitializationException or a MediaCodecDecoderException cause. Any other
            // cause type, or null codec info, gives no name.
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecInfo decoderInfo =
                        ((MediaCodecRenderer.DecoderInitializationException) cause).codecInfo;
                decoderName = decoderInfo == null ? null : decoderInfo.name;
            } else if (cause instanceof MediaCodecDecoderException) {
                MediaCodecInfo decoderInfo = ((MediaCodecDecoderException) cause).codecInfo;
                decoderName = decoderInfo == null ? null : decoderInfo.name;
            } else {
                decoderName = null;
            }
            // Only names beginning with OMX. or c2. and up to 90 more safe characters count. A
            // match also switches decoder_state from not_observed to observed.
            if (decoderName != null && decoderName.matches("(?:OMX\\.|c2\\.)[a-zA-Z0-9_.-]{1,90}")) {
                attrs.put("decoder", decoderName);
                attrs.put("decoder_state", "observed");
            }

            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                HttpDataSource.InvalidResponseCodeException httpEx =
                        (HttpDataSource.InvalidResponseCodeException) cause;
                // The response code is stored under http. filterNativeErrorAttributes keeps it
                // only if it is a Number.
                attrs.put("http", httpEx.responseCode);
                String path = httpEx.dataSpec.uri.getPath();
                if (path != null) {
                    // The path is lowercased with Locale.ROOT, so ".M3U8" and ".m3u8" classify the
                    // same way on every device locale. For example "/live/index.m3u8" is a
                    // manifest, "/seg/001.m4s" a fragment, and "/k/1.key" a key. Any other ending
                    // sets no resource_role.
                    String pathLower = path.toLowerCase(Locale.ROOT);
                    if (pathLower.endsWith(".m3u8")) {
                        attrs.put("resource_role", "manifest");
                    } else if (pathLower.matches(".*\\.(?:ts|m4s|aac)$")) {
                        attrs.put("resource_role", "fragment");
                    } else if (pathLower.endsWith(".key")) {
                        attrs.put("resource_role", "key");
                    }
                }
            }

            cause = cause.getCause();
            depth++;
        }

        // An exception with no cause gets no cause key, so the filter adds no cause_ entries for
        // it.
        if (causeBuilder.length() > 0) {
            attrs.put("cause", causeBuilder.toString());
        }
        return attrs;
    }

    public static void handleReflectionFailure(String methodName, Exception exception) {
        // Failures inside the invoked method are rethrown; failures to reach it are only logged.
        if (exception instanceof InvocationTargetException) {
            // A checked cause is wrapped in a new RuntimeException, so this method never throws a
            // checked exception. Every other exception type, such as a missing method or access
            // failure, falls through to a verbose log and the method returns normally.
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        }
        Log.v("Trace", "Unable to call " + methodName + " via reflection", exception);
    }

    // Maps a single-bit type flag to its bit position.
    public static int typeIndex(int type) {
        // Each power of two from 1 to 512 maps to its exponent, for example 64 gives 6. Other
        // values, including combined flags such as 3, call f2.d_2.e with the offending value and
        // then return 0.
        switch (type) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 4:
                return 2;
            case 8:
                return 3;
            case 16:
                return 4;
            case 32:
                return 5;
            case 64:
                return 6;
            case 128:
                return 7;
            case 256:
                return 8;
            case 512:
                return 9;
            default:
                f2.d_2.e("type needs to be >= FIRST and <= LAST, type=" + type);
                return 0;
        }
    }

    /**
     * Rebuilds a JSONObject as a LinkedHashMap, converting each value recursively through
     * jsonValueToObject. The key iterator is passed through SequencesKt.asSequence and the map is
     * filled in the order that sequence yields. A JSONException from get propagates to the caller.
     */
    public static final LinkedHashMap jsonObjectToMap(JSONObject object) throws JSONException {
        Iterator<String> keys = object.keys();
        Sequence<String> keySequence = SequencesKt.asSequence(keys);
        LinkedHashMap map = new LinkedHashMap<>();
        for (Iterator<String> iterator = keySequence.iterator(); iterator.hasNext();) {
            String key = iterator.next();
            map.put(key, jsonValueToObject(object.get(key)));
        }
        return map;
    }

    public static final Object jsonValueToObject(Object value) throws JSONException {
        // A JSONObject.NULL value, as judged by Intrinsics.areEqual, becomes a plain Java null, so
        // the resulting maps and lists hold null rather than the JSON sentinel.
        if (Intrinsics.areEqual(value, JSONObject.NULL)) {
            return null;
        }
        if (value instanceof JSONObject) {
            // Nested objects and arrays recurse through jsonObjectToMap and this method, so the
            // depth of the result matches the depth of the JSON input.
            return jsonObjectToMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            int length = array.length();
            IntRange indices;
            if (length <= Integer.MIN_VALUE) {
                indices = IntRange.EMPTY;
            } else {
                // The range runs from 0 to length - 1 in steps of 1, and
                // CollectionsKt.collectionSizeOrDefault of it is used as the list's starting
                // capacity.
                indices = new IntRange(0, length - 1, 1);
            }
            ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
            Iterator iterator = indices.iterator();
            // Steps the index range iterator by hand over its fields.
            while (true) {
                IntRangeIterator indexIterator = (IntRangeIterator) iterator;
                // hasNext is checked first and the loop returns the list once it is false. The
                // index in next is read before it is advanced, so the element fetched in this pass
                // is the one at the old value of next.
                boolean hasNext = indexIterator.hasNext;
                if (!hasNext) {
                    return list;
                }
                int index = indexIterator.next;
                // When next has reached finalElement, hasNext is cleared so the next pass returns.
                // Otherwise next is advanced by step. The NoSuchElementException branch cannot run
                // here because hasNext was already found true.
                if (index == indexIterator.finalElement) {
                    if (!hasNext) {
                        throw new NoSuchElementException();
                    }
                    indexIterator.hasNext = false;
                } else {
                    indexIterator.next = indexIterator.step + index;
                }
                list.add(jsonValueToObject(array.get(index)));
            }
        }
        // Strings, numbers and booleans pass through unchanged.
        return value;
    }

    /**
     * Caps a string at 127 characters. Shorter strings are returned as the same instance, and a
     * 200-character string becomes its first 127 characters. A null argument throws
     * NullPointerException on the length call.
     */
    public static String truncate(String value) {
        if (value.length() <= 127) {
            return value;
        }
        return value.substring(0, 127);
    }
}
