/*
 * Stand-in for the media player library's HTTP data source: only its bad HTTP status exception,
 * with the response code and the request.
 */
package androidx.media3.datasource;

import java.io.IOException;

public interface HttpDataSource {
    final class InvalidResponseCodeException extends IOException {
        public final int responseCode;
        public final DataSpec dataSpec;

        public InvalidResponseCodeException(String message, Throwable cause, int responseCode,
                DataSpec dataSpec) {
            super(message, cause);
            this.responseCode = responseCode;
            this.dataSpec = dataSpec;
        }
    }
}
