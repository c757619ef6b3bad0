// Stand-in for Firebase Remote Config (not served by any registry here): only the members that the
// SDK calls. It serves the defaults set in-process, as Firebase does before a fetch; setDefaultsAsync
// returns nothing here.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/** Remote settings by key. */
public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Replaces the defaults. */
    public synchronized void setDefaultsAsync(Map<String, Object> newDefaults) {
        // Applied at once, so a getLong right after sees them; Firebase applies defaults when its
        // returned Task completes.
        defaults.clear();
        defaults.putAll(newDefaults);
    }

    /** The value as a long; 0 when unset or not a number. */
    public synchronized long getLong(String key) {
        Object value = defaults.get(key);
        if (value == null) return 0;
        try {
            return Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
