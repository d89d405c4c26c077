/*
 * Keeps one process-wide debug flag in a static field that every later caller reads and replaces.
 */
package com.gardanor.sdk.common;

/**
 * Holds the SDK's debug mode. Logger logs when it is on.
 */
public class GardaNor {

    private static boolean debugMode = false;

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        GardaNor.debugMode = debugMode;
    }

}
