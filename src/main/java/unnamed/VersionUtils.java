package unnamed;

import android.os.Build;

public class VersionUtils {
    /** Android 8.0 (API 26) or later: notifications need a channel. */
    public static boolean hasOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
