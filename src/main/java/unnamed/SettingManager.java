/*
 * Reads and writes the app's settings in one private SharedPreferences file, each setter saving
 * asynchronously with apply. The popup size is an index, the rate counter and rated flag are plain
 * values, and the theme's four colours are saved together.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import lanlevan.musicvideo.tubemusic.R;

/**
 * The app's stored settings (SharedPreferences).
 */
public class SettingManager {
    /**
     * Every accessor goes through this file name, so renaming it would drop all stored settings.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tube_music_settings", Context.MODE_PRIVATE);
    }

    private static int get(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static void put(Context context, String key, int value) {
        // apply writes to disk in the background; a read right afterwards still sees the new value
        // because the in-memory preferences are updated at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getRateCounter(Context context) {
        return get(context, "rate_counter", 0);
    }

    public static void setRateCounter(Context context, int counter) {
        put(context, "rate_counter", counter);
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("rated", rated).apply();
    }

    /**
     * Index into R.array.list_popup_size.
     */
    public static int getPopupSize(Context context) {
        return get(context, "popup_size", 0);
    }

    public static void setPopupSize(Context context, int index) {
        put(context, "popup_size", index);
    }

    /**
     * The theme's gradient colours are 0 until a theme is picked.
     */
    public static int getStartColor(Context context) {
        return get(context, "start_color", 0);
    }

    public static int getCenterColor(Context context) {
        return get(context, "center_color", 0);
    }

    public static int getEndColor(Context context) {
        return get(context, "end_color", 0);
    }

    public static int getThemeColor(Context context) {
        // Falls back to the app's primary colour, unlike the gradient colours, which default to 0.
        return get(context, "theme_color", ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public static void setThemeColors(Context context, int start, int center, int end, int theme) {
        // One edit for all four keys, so they are stored together rather than leaving a
        // half-updated theme.
        prefs(context).edit().putInt("start_color", start).putInt("center_color", center)
                .putInt("end_color", end).putInt("theme_color", theme).apply();
    }
}
