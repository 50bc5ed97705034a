package util;

import android.util.Log;

/** Stand-in for the player library's logger, handed on to android.util.Log. */
public final class Logger {
    private Logger() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
