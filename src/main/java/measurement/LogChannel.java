/*
 * Writes measurement log lines under the "FA" tag at this channel's fixed priority.
 */
package measurement;

import android.util.Log;

/** One level of the measurement log. */
public final class LogChannel {
    public static final String TAG = "FA";

    private final int priority;

    LogChannel(int priority) {
        this.priority = priority;
    }

    public void log(String message) {
        Log.println(this.priority, TAG, message);
    }

    public void logArg(Object value, String message) {
        // For example, logArg(3, "Count") logs "Count: 3".
        log(message + ": " + value);
    }

    public void logArgs(String message, Object first, Object second) {
        // For example, logArgs("Sent", 1, 2) logs "Sent, 1, 2".
        log(message + ", " + first + ", " + second);
    }
}
