/*
 * Static Firebase helpers. logAdEvent sends an event with the ad type as its ad_type parameter,
 * but only after init has stored a context. getIntRemoteConfig reads a remote value from the
 * default Remote Config instance, which needs no context.
 */
package com.shxysoft.gamesdk.core.firebase;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Ad events to Firebase Analytics, settings from Firebase Remote Config.
 */
public final class FirebaseManager {
    private static final String TAG = "AdSdk-Firebase";
    /**
     * Volatile so that a context stored by init on one thread is seen by logAdEvent on another.
     */
    private static volatile Context context = null;

    private FirebaseManager() {
    }

    /** Keeps the context that analytics need; the SDK's start hands it. */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static void logAdEvent(String event, String adType) {
        Context current = context;
        // Before init the event is warned about and dropped, not queued for later.
        if (current == null) {
            Log.w(TAG, "logAdEvent: not started, dropped " + event);
            return;
        }
        Bundle params = new Bundle();
        params.putString("ad_type", adType);
        FirebaseAnalytics.getInstance(current).logEvent(event, params);
    }

    /** The remote value as an int; 0 when unset. */
    public static int getIntRemoteConfig(String key) {
        // getLong gives 0 for an unset key; the cast cuts a value beyond int range down to its low
        // 32 bits.
        return (int) FirebaseRemoteConfig.getInstance().getLong(key);
    }
}
