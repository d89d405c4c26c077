/*
 * Persists two values in one private SharedPreferences file: the time of the first automatic init,
 * and an AutoSettings object stored as a Base64 string made by Serializer. Every method is
 * synchronized on the class, so reads and writes made through it within the process never
 * interleave. Writes use commit, which blocks until the value is written to disk. A missing time
 * reads as -1, and a missing or unreadable settings string reads as a fresh default AutoSettings.
 */
package com.gardanor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.gardanor.sdk.common.ads.auto.AutoSettings;

public class AutoSettingsPrefs {
    private static final String PREFS_NAME = "direct_gardanor_prefs";
    /**
     * Yields "direct_gardanor_prefsdirect_gardanor_prefs.xml". Changing this or any key
     * means values already stored are no longer found.
     */
    private static final String PREFS_FILE_NAME = PREFS_NAME + PREFS_NAME + ".xml";
    /**
     * Keys carry the prefs name as a prefix, giving for example
     * "direct_gardanor_prefs.auto_settings".
     */
    private static final String AUTO_SETTINGS_KEY = PREFS_NAME + ".auto_settings";
    private static final String FIRST_AUTO_INIT_TIME_KEY = PREFS_NAME + ".first_auto_init_time";

    /**
     * -1 stands for "never set", so a time actually stored as -1 cannot be told apart from no
     * value.
     */
    public synchronized static long getFirstAutoInitTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getLong(FIRST_AUTO_INIT_TIME_KEY, -1);
        }
        return -1;
    }

    public synchronized static void setFirstAutoInitTime(long time, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(FIRST_AUTO_INIT_TIME_KEY, time);
        editor.commit();
    }

    public synchronized static void saveAutoSettings(AutoSettings autoSettings, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        // When serialization fails, Serializer returns null, and putString with null removes the
        // key, so the next load falls back to a default AutoSettings.
        editor.putString(AUTO_SETTINGS_KEY, Serializer.serialize(autoSettings));
        editor.commit();
    }

    public synchronized static AutoSettings loadAutoSettings(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String savedAutoSettings = prefs.getString(AUTO_SETTINGS_KEY, null);
            // If nothing is stored, or decoding throws or gives null, a default AutoSettings is
            // returned instead.
            if (!TextUtils.isEmpty(savedAutoSettings)) {
                try {
                    // If the stored object is of another type, the cast throws ClassCastException,
                    // and the catch below turns that into the default.
                    AutoSettings autoSettings = (AutoSettings) Serializer.deserialize(savedAutoSettings);
                    if (autoSettings != null) {
                        return autoSettings;
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return new AutoSettings();
    }

}
