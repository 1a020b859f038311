/*
 * Stand-in for the media player library's error reporter: logs the message as an error and
 * returns normally, so its callers go on to their fallback value.
 */
package f2;

import android.util.Log;

public final class d_2 {
    private static final String TAG = "PlaybackErrorTelemetry";

    private d_2() {
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
