/*
 * Round-trips SDK values through AutoSettingsPrefs and ForeignPrefs, which keep them in the
 * application's SharedPreferences. Settings are stored as a serialized object, so a subclass with
 * a field shows that exact object state comes back. Numbers that were never set read as -1.
 * Missing or unreadable settings fall back to a fresh AutoSettings.
 */
package com.gardanor.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.gardanor.sdk.common.ads.auto.AutoSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    /**
     * Carries a field so a restored copy can be told apart from a default instance.
     */
    static class NamedSettings extends AutoSettings {
        final String name;

        NamedSettings(String name) {
            this.name = name;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void autoSettingsComeBackAsSaved() {
        AutoSettingsPrefs.saveAutoSettings(new NamedSettings("saved"), context);

        // The cast succeeds only if the stored object's runtime class survives the round trip.
        assertEquals("saved", ((NamedSettings) AutoSettingsPrefs.loadAutoSettings(context)).name);
    }

    @Test
    public void defaultAutoSettingsWhenNoneOrBroken() {
        // assertSame on the class rejects any subclass, so the default must be exactly
        // AutoSettings.
        assertSame(AutoSettings.class, AutoSettingsPrefs.loadAutoSettings(context).getClass());

        // Malformed Base64, and valid Base64 that holds no serialized object.
        for (String broken : new String[] {"not base64!", "AAAA"}) {
            // Plants bad data straight into the file and key the load reads, bypassing the save
            // path; commit writes synchronously before the load.
            context.getSharedPreferences("direct_gardanor_prefsdirect_gardanor_prefs.xml", Context.MODE_PRIVATE)
                    .edit().putString("direct_gardanor_prefs.auto_settings", broken).commit();
            assertSame(AutoSettings.class, AutoSettingsPrefs.loadAutoSettings(context).getClass());
        }
    }

    @Test
    public void firstAutoInitTimeIsStored() {
        assertEquals(-1, AutoSettingsPrefs.getFirstAutoInitTime(context));
        // Any long works here; the value is only stored and read back unchanged.
        AutoSettingsPrefs.setFirstAutoInitTime(1700000000000L, context);
        assertEquals(1700000000000L, AutoSettingsPrefs.getFirstAutoInitTime(context));
    }

    @Test
    public void foreignFlagIsStored() {
        assertEquals(-1, ForeignPrefs.getForeign(context));
        ForeignPrefs.setForeign(1, context);
        assertEquals(1, ForeignPrefs.getForeign(context));
    }
}
