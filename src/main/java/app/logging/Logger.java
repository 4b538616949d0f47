package app.logging;

import android.util.Log;

/**
 * Crash-reporting log: debug lines only when debug logging is enabled for the tag.
 */
public class Logger {

    public static final String TAG = "FirebaseCrashlytics";
    public static final Logger instance = new Logger();

    public void debug(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message, null);
        }
    }

    public void warn(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }
}
