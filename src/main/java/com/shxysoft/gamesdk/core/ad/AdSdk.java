/*
 * The entry point: init stores the game's listener and gives Firebase the application context, and
 * banner code later calls onBannerAdShown to forward the event to the game.
 */
package com.shxysoft.gamesdk.core.ad;

import android.content.Context;

import com.shxysoft.gamesdk.core.firebase.FirebaseManager;

/**
 * The SDK's start, and what it tells the game.
 */
public final class AdSdk {
    /** What the game hears from the SDK. */
    public interface Listener {
        /** A banner is on screen; called off the main thread. */
        void onBannerAdShown();
    }

    /**
     * Volatile because onBannerAdShown may run off the main thread, so a listener set in init is
     * seen there.
     */
    private static volatile Listener listener = null;

    private AdSdk() {
    }

    /** Starts the SDK: analytics get the application context, and the game's listener is kept. */
    public static void init(Context context, Listener gameListener) {
        // The application context is passed on, not the given context, so an Activity handed to
        // init is not kept alive by FirebaseManager's static field.
        FirebaseManager.init(context.getApplicationContext());
        listener = gameListener;
    }

    public static void onBannerAdShown() {
        Listener current = listener;
        // The field is read once, so a concurrent change cannot null it between the check and the
        // call; before init nothing happens.
        if (current != null) current.onBannerAdShown();
    }
}
