/*
 * Writes every level to android.util.Log under one tag. log and debug both write at debug level,
 * and severe goes to Log.wtf.
 */
package util.log;

import android.util.Log;

/**
 * The project's logger, over android.util.Log. A message is formatted only when arguments are
 * given, since URLs in messages may hold '%'.
 */
public class Logger {
    private static final String TAG = "Downloader";

    public static void log(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void severe(String message, Object... args) {
        Log.wtf(TAG, format(message, args));
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is returned unformatted; String.valueOf turns a null
        // message into "null".
        if (args == null || args.length == 0) {
            return String.valueOf(message);
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            // A bad pattern or mismatched arguments fall back to the raw message plus the argument
            // list, e.g. "got %d" with "x" gives "got %d [x]".
            return message + " " + java.util.Arrays.toString(args);
        }
    }
}
