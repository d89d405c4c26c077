/*
 * Stores one int flag in its own private SharedPreferences file, kept apart from
 * AutoSettingsPrefs. getForeign returns -1 when nothing has been written, and setForeign writes
 * synchronously with commit.
 */
package com.gardanor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ForeignPrefs {
    private static final String PREFS_NAME = "foreign_gardanor_prefs";
    private static final String PREFS_FILE_NAME = PREFS_NAME + PREFS_NAME + ".xml";
    private static final String FOREIGN_KEY = PREFS_NAME + ".is_foreign";

    /**
     * Synchronized on ForeignPrefs only, so it does not wait on calls to AutoSettingsPrefs.
     */
    public synchronized static int getForeign(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getInt(FOREIGN_KEY, -1);
        }
        return -1;
    }

    public synchronized static void setForeign(int isForeign, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(FOREIGN_KEY, isForeign);
        editor.commit();
    }

}
