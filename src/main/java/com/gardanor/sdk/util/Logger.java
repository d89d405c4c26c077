package com.gardanor.sdk.util;

import android.os.Environment;
import android.util.Log;

import com.gardanor.sdk.common.GardaNor;

import java.io.File;

public class Logger {

    private static boolean storageChecked = false;
    private static boolean debugEnabled = false;
    static private String logTag = "GardaNorSdk_";

    public static void log(String msg) {
        logIfEnabled(msg, false);
    }

    /**
     * isDebug forces output. Otherwise the message is logged only when the marker file or
     * GardaNor debug mode enables it. A null msg logs as "null".
     */
    public static void logIfEnabled(String msg, boolean isDebug) {
        if (isDebug || isDebugEnabled()) {
            Log.d(logTag, String.valueOf(msg));
        }
    }

    public static boolean isDebugEnabled() {
        checkDebugStorage();
        return debugEnabled || GardaNor.isDebugMode();
    }

    private static void checkDebugStorage() {
        // Storage is probed once per process. A file named GardaNorSdkLog at the external
        // storage root turns debug logging on.
        if (!storageChecked) {
            storageChecked = true;
            try {
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    File dir = Environment.getExternalStorageDirectory();
                    File log = new File(dir, "GardaNorSdkLog");
                    if (log.exists()) {
                        debugEnabled = true;
                        Log.d(logTag, "GardaNorSdk version 1.0.5");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
