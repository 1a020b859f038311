/*
 * Stand-in for the media player library's params type that PlaybackErrorTelemetry.create and
 * its constructor take. Nothing is read from it.
 */
package u3;

public final class d_2 {
}
