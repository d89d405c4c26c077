/*
 * Checks when Logger writes to the Android log under one tag. Forced messages are written
 * regardless of settings, while other messages need GardaNor debug mode or a marker file on
 * mounted external storage. Before each test, Logger's cached probe flags are reset by reflection
 * so the storage check runs again. Output is read back from Robolectric's ShadowLog.
 */
package com.gardanor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.gardanor.sdk.common.GardaNor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Before
    public void newProcess() throws Exception {
        // The marker file is probed once per process: start each test as a fresh process.
        for (String name : new String[] {"storageChecked", "debugEnabled"}) {
            Field field = Logger.class.getDeclaredField(name);
            field.setAccessible(true);
            // The target is null because both fields are static; setBoolean throws if either field
            // is not a boolean.
            field.setBoolean(null, false);
        }
        // Debug mode is static too, so it would leak between tests if it were not cleared here.
        GardaNor.setDebugMode(false);
    }

    private static List<String> logged() {
        List<String> messages = new ArrayList<>();
        // Only this tag counts, so log lines from other components never reach the asserted lists.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GardaNorSdk_")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void forcedMessageIsLoggedAndOthersAreNot() {
        Logger.log("quiet");
        Logger.logIfEnabled("forced", true);

        assertEquals(Arrays.asList("forced"), logged());
    }

    @Test
    public void debugModeTurnsLoggingOnAndOff() {
        GardaNor.setDebugMode(true);
        Logger.logIfEnabled("on", false);
        GardaNor.setDebugMode(false);
        Logger.logIfEnabled("off", false);

        assertEquals(Arrays.asList("on"), logged());
    }

    @Test
    public void markerFileCountsOnlyOnMountedStorage() throws Exception {
        assertTrue(new File(Environment.getExternalStorageDirectory(), "GardaNorSdkLog").createNewFile());
        // The file is present but storage is reported removed, so the test expects debug logging
        // to stay off.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(Logger.isDebugEnabled());

        // Clears the cached result so the mounted state is read afresh; without this, the earlier
        // false result would stick.
        newProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Logger.log("marked");

        // Once the marker turns logging on, a version line is expected ahead of the first message.
        assertEquals(Arrays.asList("GardaNorSdk version 1.0.5", "marked"), logged());
    }
}
