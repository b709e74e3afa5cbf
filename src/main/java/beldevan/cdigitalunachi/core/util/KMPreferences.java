/*
 * Wraps SharedPreferences in static getters and setters for strings, booleans and ints, and each
 * call opens the same private file through getPreferences. Setters write with apply, so later
 * reads in the process see the new value at once while the disk write goes on in the background.
 * Getters return the given default when the key is absent.
 */
package beldevan.cdigitalunachi.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the one preferences file that the framework and the application share.
 */
public class KMPreferences {

    /**
     * Changing this name points every caller at a new, empty file, so saved values such as the
     * activated language would read as their defaults.
     */
    private static final String PREFERENCES_NAME = "kmandy.framework.preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveIntPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }
}
