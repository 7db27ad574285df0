package logging;

import android.util.Log;

/** Writes one line to the Android log for each sensitive system call. */
public final class ApiLogger {
    private static final String TAG = "ApiLogger";

    private ApiLogger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
