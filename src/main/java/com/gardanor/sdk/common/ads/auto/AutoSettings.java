/*
 * Declares no state, so any stored data lives in subclasses, which inherit Serializable.
 */
package com.gardanor.sdk.common.ads.auto;

import java.io.Serializable;

/**
 * The auto-ad settings that AutoSettingsPrefs stores through Serializer. A new instance is the
 * default settings.
 */
public class AutoSettings implements Serializable {

    public AutoSettings() {
    }

}
