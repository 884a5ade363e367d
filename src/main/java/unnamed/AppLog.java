/*
 * Thin wrappers: log writes at info level, and debug writes at debug level.
 */
package unnamed;

import android.util.Log;

public class AppLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
