/*
 * Debug-logs a message built in a StringBuilder with a trailing number.
 */
package V4;

import android.util.Log;

/**
 * Log helpers.
 */
public final class LogUtil {
    private LogUtil() {
    }

    /** Appends the value to the message and logs the line under the tag. */
    public static void logValue(StringBuilder message, int value, String tag) {
        // append changes the builder passed in, so a reused builder keeps the number.
        Log.d(tag, message.append(value).toString());
    }
}
